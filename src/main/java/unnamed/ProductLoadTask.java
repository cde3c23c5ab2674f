/*
 * Fetches the update catalog in the background and hands it to UpdaterService. The server reply is
 * parsed as a JSON object whose free and purchase arrays become LogEntry objects of kind 0 and 1.
 * loggedIn is set during the fetch and read in onResult, and it tells the service whether checks
 * stay enabled. A null list is passed on for auth errors, a missing value or JSON that cannot be
 * parsed.
 */
package unnamed;

import android.content.Context;

import com.renrivex.antianxiety.api.UpdaterService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductLoadTask extends BackgroundTask {

    final UpdaterService service;
    /**
     * Cleared during the background fetch and read afterwards in publishProducts; stays true
     * unless the reply showed an auth error or carried no value.
     */
    private boolean loggedIn = true;
    private Context context;

    public ProductLoadTask(UpdaterService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchProducts((Void[]) params);
    }

    protected ArrayList fetchProducts(Void... params) {
        ApiResult result = ApiClient.getInstance().checkForUpdate(context);
        // Only these two error texts count as logged out; any other error falls through to the
        // value check.
        if (result.getError() != null && (result.getError().contains("auth error") || result.getError().contains("login/password missing"))) {
            loggedIn = false;
            return null;
        }

        if (result.getValue() == null) {
            loggedIn = false;
            return null;
        }
        try {
            ArrayList products = new ArrayList();
            // A reply that is not a JSON object lands in the catch and yields null while loggedIn
            // stays true.
            JSONObject productsData = new JSONObject(result.getValue());
            addFreeProducts(productsData, products);
            addPurchaseProducts(productsData, products);
            return products;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onResult(Object result) {
        publishProducts((ArrayList) result);
    }

    /**
     * Sets the check flag, the list (possibly null) and setup-done on the service, then triggers
     * its catalog update.
     */
    protected void publishProducts(ArrayList products) {
        UpdaterService.setCheckEnabled(service, loggedIn);
        UpdaterService.setUpdates(service, products);
        UpdaterService.setSetupDone(service, true);
        UpdaterService.runCatalogUpdate(service);
    }

    private void addFreeProducts(JSONObject productsData, ArrayList products) {
        try {
            // A missing or non-array free key is caught here and leaves only purchase entries; a
            // bad element ends the loop but keeps the entries already added.
            JSONArray freeProducts = productsData.getJSONArray("free");
            for (int i = 0; i < freeProducts.length(); i++) {
                LogEntry entry = parseProduct(freeProducts.getJSONObject(i));
                if (entry!=null) {
                    entry.setKind(0);
                    products.add(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void addPurchaseProducts(JSONObject productsData, ArrayList products) {
        try {
            JSONArray purchaseProducts = productsData.getJSONArray("purchase");
            for (int i = 0; i < purchaseProducts.length(); i++) {
                LogEntry entry = parseProduct(purchaseProducts.getJSONObject(i));
                if (entry!=null) {
                    entry.setKind(1);
                    products.add(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private LogEntry parseProduct(JSONObject product) {
        try {
            LogEntry entry = new LogEntry();
            // Example: version "alpha:1500" gives title alpha and timestamp 1500; a value without
            // exactly two parts, or with a non-numeric second part, yields null and is skipped.
            String[] productParts = product.optString("version").split(":");
            if ((productParts.length==2) && (productParts[0]!=null)) {
                entry.setTitle(productParts[0]);
                entry.setTimestamp(Long.parseLong(productParts[1]));
            } else {
                entry = null;
            }
            return entry;
        } catch (Exception e) {
            return null;
        }
    }
}

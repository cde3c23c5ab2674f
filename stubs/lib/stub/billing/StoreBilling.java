/*
 * Stand-in for the app store's billing service, a host these machines lack. It answers unpaid:
 * setup works, nothing is owned, and a purchase of any item ends unpaid. Only a test's own call to
 * markPaid(sku) may make an item paid (the app never calls it); a paid item's purchase then ends
 * with a receipt and the item is owned from then on. The store has no key: a receipt's
 * "signature" is the SHA-256 digest of its JSON in Base64. Product listings (title, description)
 * are only those given to addProduct, as a developer would enter them in the store.
 */
package stub.billing;

import android.content.Context;
import android.content.Intent;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreBilling {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** Extras of the purchase screen's answer. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "PURCHASE_DATA";
    public static final String PURCHASE_SIGNATURE = "PURCHASE_SIGNATURE";
    static final String EXTRA_SKU = "SKU";
    static final String EXTRA_PACKAGE = "PACKAGE";

    private static final Set<String> paid = new HashSet<String>();
    /** sku -> {sku, receipt JSON, signature} */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    /** sku -> {sku, title, description} */
    private static final Map<String, String[]> products = new HashMap<String, String[]>();
    private static int orders;

    private StoreBilling() {}

    /** In-app billing is supported for every package. */
    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /** The receipts of the owned items: {sku, receipt JSON, signature} each. */
    public static synchronized List<String[]> getPurchases(String packageName) {
        return new ArrayList<String[]>(owned.values());
    }

    /** The listings of those skus the store lists: {sku, title, description} each. */
    public static synchronized List<String[]> getSkuDetails(String packageName, List<String> skus) {
        List<String[]> details = new ArrayList<String[]>();
        for (String sku : new HashSet<String>(skus)) {
            if (products.containsKey(sku)) details.add(products.get(sku));
        }
        return details;
    }

    /** The store's purchase screen for one item; it answers through setResult. */
    public static Intent getBuyIntent(Context context, String sku) {
        return new Intent(context, PurchaseActivity.class).putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_PACKAGE, context.getPackageName());
    }

    /** The purchase itself: unpaid unless a test marked the item paid. */
    static synchronized Intent buy(String packageName, String sku) {
        Intent answer = new Intent();
        if (owned.containsKey(sku)) {
            // An owned item answers RESULT_ITEM_ALREADY_OWNED, as Google Play does for an item
            // that has not been consumed. This stub has no consume call, so an item stays owned
            // until reset.
            return answer.putExtra(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
        }
        if (!paid.contains(sku)) {
            return answer.putExtra(RESPONSE_CODE, RESULT_ERROR);
        }
        try {
            String json = new JSONObject().put("orderId", "stub." + (++orders))
                    .put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).toString();
            String signature = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")));
            owned.put(sku, new String[] {sku, json, signature});
            return answer.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(PURCHASE_DATA, json)
                    .putExtra(PURCHASE_SIGNATURE, signature);
        } catch (JSONException | java.io.IOException | java.security.NoSuchAlgorithmException e) {
            return answer.putExtra(RESPONSE_CODE, RESULT_ERROR);
        }
    }

    /** For tests only: the buyer has paid for this item, so its next purchase succeeds. */
    public static synchronized void markPaid(String sku) {
        paid.add(sku);
    }

    /** Lists a product in the store with its title and description. */
    public static synchronized void addProduct(String sku, String title, String description) {
        products.put(sku, new String[] {sku, title, description});
    }

    /** For tests: forgets payments, owned items and listings. */
    public static synchronized void reset() {
        paid.clear();
        owned.clear();
        products.clear();
    }
}

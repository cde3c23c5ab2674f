package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import stub.billing.StoreBilling;

/**
 * The app's billing helper. It connects to the store's billing service, reports the setup to a
 * listener, queries owned items and product listings, and runs the purchase flow, whose answer
 * comes back through the activity's onActivityResult. One asynchronous operation runs at a time.
 */
public class InventoryLoader {
    private final Context context;
    private boolean autoRefresh;
    private volatile boolean setupDone;
    private volatile boolean disposed;
    private boolean asyncInProgress;
    private String asyncOperation = "";

    private int requestCode;
    private String purchaseSku;
    private Inventory purchaseOwned;
    private DetailsCallback purchaseListener;

    public InventoryLoader(Context ctx, String base64PublicKey) {
        this.context = ctx.getApplicationContext();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Connects to the billing service. The listener hears the outcome once, on the calling thread.
     */
    public void setStartupListener(StatusCallback listener) {
        int response = StoreBilling.isBillingSupported(context.getPackageName());
        setupDone = (response == 0);
        new Handler().post(new SetupResultDispatcher(listener, response));
    }

    /**
     * Queries owned items and listings on a worker thread; the callback gets the result on the
     * calling thread.
     */
    public void queryInventoryAsync(InventoryCallback callback) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new RefreshTask(this, true, null, new Handler(), callback)).start();
    }

    /**
     * Owned items become SkuDetails (receipts). With details, the listings of the owned items,
     * of moreSkus and of the paid items in updates_table become Purchases.
     */
    Inventory queryInventory(boolean includeDetails, List moreSkus) throws InventoryException {
        if (disposed) throw new InventoryException(-1008, "Billing helper was disposed.");
        Inventory inv = new Inventory();
        for (String[] r : StoreBilling.getPurchases(context.getPackageName())) {
            inv.addSkuDetails(new SkuDetails(r[0], r[2], r[1]));
        }
        if (includeDetails) {
            List<String> skus = inv.getSkus();
            if (moreSkus != null) skus.addAll(moreSkus);
            Cursor cursor = Database.getInstance(context).queryWhere("updates_table", "update_type==1");
            while (cursor != null && cursor.moveToNext()) skus.add(cursor.getString(2));
            if (cursor != null) cursor.close();
            for (String[] d : StoreBilling.getSkuDetails(context.getPackageName(), skus)) {
                inv.addPurchase(new Purchase(d[0], d[1], d[2]));
            }
        }
        return inv;
    }

    /**
     * Opens the store's purchase screen for sku. The answer reaches listener through
     * handleActivityResult; an item already owned is answered with its receipt from owned.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, DetailsCallback listener,
            Inventory owned) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        this.requestCode = requestCode;
        this.purchaseSku = sku;
        this.purchaseOwned = owned;
        this.purchaseListener = listener;
        act.startActivityForResult(StoreBilling.getBuyIntent(act, sku), requestCode);
    }

    /**
     * Returns true when the result belongs to the pending purchase; its listener is then called.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        DetailsCallback listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        SkuDetails details = null;
        ResultStatus status;
        if (resultCode == Activity.RESULT_CANCELED) {
            status = new ResultStatus(-1005, "User cancelled.");
        } else if (data == null) {
            status = new ResultStatus(-1002, "No data in the purchase result.");
        } else {
            int response = data.getIntExtra(StoreBilling.RESPONSE_CODE, StoreBilling.RESULT_ERROR);
            if (response == 0) {
                details = new SkuDetails(purchaseSku, data.getStringExtra(StoreBilling.PURCHASE_SIGNATURE),
                        data.getStringExtra(StoreBilling.PURCHASE_DATA));
                status = new ResultStatus(0, "Purchase successful.");
            } else if (response == 7) {
                details = (purchaseOwned != null) ? purchaseOwned.getSkuDetails(purchaseSku) : null;
                status = new ResultStatus(7, "Item already owned.");
            } else {
                status = new ResultStatus(response, "Purchase of " + purchaseSku
                        + " not completed: not paid (response " + response + ").");
            }
        }
        listener.onDetails(status, details);
        return true;
    }

    /** Releases the billing service; the helper is not used afterwards. */
    public void dispose() {
        setupDone = false;
        disposed = true;
        purchaseListener = null;
    }

    /** Ends the asynchronous operation in progress. */
    synchronized void flagEndAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    private synchronized void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start " + operation + ": " + asyncOperation + " is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("Billing helper is not set up, can't " + operation + ".");
    }
}

/*
 * Runs an inventory query off the caller's thread and turns a thrown InventoryException into its
 * ResultStatus. It then marks the loader's async operation as ended and posts the status and
 * inventory back through the handler to the callback.
 */
package unnamed;

import android.os.Handler;

import java.util.List;

class RefreshTask implements Runnable {
	
	final InventoryLoader loader;
	
	private final boolean includeDetails;
	private final List skus;
	private final Handler handler;
	private final InventoryCallback callback;
    
    RefreshTask(InventoryLoader loader, boolean includeDetails, List skus, Handler handler, InventoryCallback callback) {
	    this.loader = loader;
        this.includeDetails = includeDetails;
        this.skus = skus;
        this.handler = handler;
        this.callback = callback;
    }
    public void run() {
        Inventory inv = null;
        
        // Status code 0 with a success message is reported unless the query throws, in which case
        // the exception's status replaces it.
        ResultStatus result = new ResultStatus(0, 
                "Inventory refresh successful.");
        try {
            inv = loader.queryInventory(includeDetails, skus);
        }
        catch (InventoryException ex) {
            result = ex.getResult();
        }

        // The async operation ends after an InventoryException as well as after success.
        loader.flagEndAsync();
        
        handler.post(new RefreshResultDispatcher(this, callback, result, inv));
    }
    
}//end class RefreshTask

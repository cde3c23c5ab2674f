/*
 * Runnable posted to a Handler so the inventory callback runs on that handler's thread, carrying
 * the refresh status and the inventory, which is null when the query failed.
 */
package unnamed;

class RefreshResultDispatcher implements Runnable {
    
	final RefreshTask task;
	
	private final InventoryCallback callback;
    private final Inventory inventory;
    private final ResultStatus result;
    
    RefreshResultDispatcher(RefreshTask task, InventoryCallback callback, ResultStatus result, Inventory inventory) {
	    this.task = task;
    	this.callback = callback;
        this.result = result;
        this.inventory = inventory;
    }
    
    public void run() {
        // Final callback in case of refresh operation
        callback.onInventory(result, inventory);
    }
}//end class RefreshResultDispatcher

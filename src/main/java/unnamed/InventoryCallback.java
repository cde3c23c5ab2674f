package unnamed;

//In-app Inventory of the application items available for purchase
public interface InventoryCallback {
 /**
  * Called to report about inventory
  * 
  * @param status
  *            indicates refresh operation
  * @param inventory
  *            inventory data for a list of SKUs
  */
 public void onInventory(ResultStatus status, Inventory inventory);
}

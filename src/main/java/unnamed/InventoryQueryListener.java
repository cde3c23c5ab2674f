/*
 * Takes the inventory query result while the activity is not finishing. A non-failing status with
 * an inventory passes the inventory to MainActivity.setPurchaseListener. A failure is logged and
 * dropped, and a null status or inventory is ignored without a log.
 */
package unnamed;

import android.util.Log;

import com.renrivex.antianxiety.MainActivity;

public class InventoryQueryListener implements InventoryCallback {
	final MainActivity activity;
	
	public InventoryQueryListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onInventory(ResultStatus resultStatus, Inventory inventory) {
		if (!activity.isFinishing()) {
			if (resultStatus != null && inventory != null) {
				if (resultStatus.isFailure()) {
					Log.d("TAG_- MAIN", "Failed to query inventory: " + resultStatus);
					return;
				}
				MainActivity.setPurchaseListener(activity, inventory);
			}
		}
	}
	
}

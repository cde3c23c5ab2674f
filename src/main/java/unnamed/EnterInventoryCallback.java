package unnamed;

import android.util.Log;

import com.renrivex.antianxiety.EnterActivity;

/**
 * Hands a successful inventory query to EnterActivity; failures are only logged.
 */
public class EnterInventoryCallback implements InventoryCallback {
	final EnterActivity activity;
	
	public EnterInventoryCallback(EnterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onInventory(ResultStatus resultStatus, Inventory inventory) {
		if (!activity.isFinishing()) {
			if (resultStatus != null && inventory != null) {
				if (resultStatus.isFailure()) {
					Log.d("TAG_- ENTER", "Failed to query inventory: " + resultStatus);
					return;
				}
				EnterActivity.setPurchaseListener(activity, inventory);
			}
		}
	}
	
}

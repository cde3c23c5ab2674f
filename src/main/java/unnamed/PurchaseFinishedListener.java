/*
 * Handles a purchase outcome while the activity is still running. On success, it starts
 * UpdaterService with the download action and with the SKU, signature and original JSON as extras.
 * If details are absent it shows "Item not found", and other failures show the result message.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.renrivex.antianxiety.api.UpdaterService;

public class PurchaseFinishedListener implements DetailsCallback {
	final Activity activity;
	
	public PurchaseFinishedListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDetails(ResultStatus result, SkuDetails details) {
		if (!activity.isFinishing()) {
			// result must not be null. Response 7 takes the download path whatever isFailure
			// reports.
			if ((result.getResponse() == 7) || !result.isFailure()) {
				if (details != null) {
					Toast.makeText(activity, "Start loading", Toast.LENGTH_LONG).show();
					Intent downloadIntent = new Intent(activity, UpdaterService.class);
					downloadIntent.setAction("com.renrivex.antianxiety.download");
					downloadIntent.putExtra("com.renrivex.antianxiety.download_sku", details.getSku());
					downloadIntent.putExtra("com.renrivex.antianxiety.download_signature", details.getSignature());
					downloadIntent.putExtra("com.renrivex.antianxiety.download_origjson", details.getOriginalJson());
					activity.startService(downloadIntent);
				} else {
					Toast.makeText(activity, "Item not found", Toast.LENGTH_LONG).show();
				}
			} else {
				// -1005: the user cancelled, so no message is shown
				if (result.getResponse() != -1005) {
					Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}

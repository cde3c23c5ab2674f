/*
 * After a consume call reports success, queries the inventory again, asynchronously, with the
 * activity's billingStateListener. Nothing happens on failure, on a null status, or when the
 * billing helper or that listener is null.
 */
package unnamed;

import com.renrivex.antianxiety.MainActivity;

public class ProductConsumedListener implements StatusCallback
{
	final MainActivity activity;

	public ProductConsumedListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onStatus(ResultStatus resultStatus)
	{
		if ((MainActivity.getBillingHelper(activity) != null) && (activity.billingStateListener != null))
		{
			if ((resultStatus != null) && resultStatus.isSuccess())
			{
				MainActivity.getBillingHelper(activity).queryInventoryAsync(activity.billingStateListener);
			}
		}
	}
	
}

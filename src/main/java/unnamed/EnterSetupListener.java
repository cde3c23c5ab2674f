package unnamed;

import com.renrivex.antianxiety.EnterActivity;

/**
 * After a successful billing setup, queries the inventory with the activity's
 * billingStateListener.
 */
public class EnterSetupListener implements StatusCallback
{
	final EnterActivity activity;

	public EnterSetupListener(EnterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onStatus(ResultStatus resultStatus)
	{
		// Skipped when the billing helper or the listener is null.
		if ((EnterActivity.getBillingHelper(activity) != null) && (activity.billingStateListener != null))
		{
			if ((resultStatus != null) && resultStatus.isSuccess())
			{
				EnterActivity.getBillingHelper(activity).queryInventoryAsync(activity.billingStateListener);
			}
		}
	}
	
}

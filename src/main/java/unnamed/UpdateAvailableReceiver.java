/*
 * On any broadcast, shows an update dialog over MainActivity. It skips this if the activity is
 * finishing, if no fragment is shown, or if the shown fragment is already an InstructionsFragment.
 * The dialog's positive button opens the update instructions through ShowUpdatesClickListener, and
 * the negative one only closes it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

public class UpdateAvailableReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	private UpdateAvailableReceiver(MainActivity activity)
	{
		super();
		
		this.activity = activity;
	}
	
	/**
	 * The public constructor; it delegates to the private one and does not keep its second
	 * argument.
	 */
	public UpdateAvailableReceiver(MainActivity activity, UpdateAvailableReceiver ignored)
	{
		this(activity);
	}
	
	private void showUpdateDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(activity)
        		.setTitle(R.string.dialog_new_update_text)
    			.setPositiveButton(R.string.dialog_new_update_ok, new ShowUpdatesClickListener(this))
    			.setNegativeButton(R.string.dialog_new_update_no, new DismissDialogClickListener(this))
    			.create();
        dialog .show();
    }
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!activity.isFinishing())
    	{
			final Fragment fragment = activity.getCurrentFragment();
			if ((fragment != null) && !(fragment instanceof InstructionsFragment))
			{
				showUpdateDialog();
			}
    	}
	}
	
}

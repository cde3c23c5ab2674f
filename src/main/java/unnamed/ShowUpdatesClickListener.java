/*
 * Positive button of the update dialog: shows an InstructionsFragment through the receiver's
 * activity, with "showupdates" set to true in its arguments, then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

class ShowUpdatesClickListener implements DialogInterface.OnClickListener
{
	final UpdateAvailableReceiver receiver;
	
	ShowUpdatesClickListener(UpdateAvailableReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Fragment fragment = new InstructionsFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("showupdates", true);
		fragment.setArguments(bundle);
		receiver.activity.showFragment(fragment);
		dialog.dismiss();
	}
	
}

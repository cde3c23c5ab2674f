/*
 * Negative button of UpdateAvailableReceiver's update dialog; it only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener
{
	final UpdateAvailableReceiver receiver;
	
	DismissDialogClickListener(UpdateAvailableReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
	
}

/*
 * Handles the No button of the confirmation dialog by closing the dialog, without changing the
 * record or the fragment.
 */
package unnamed;

import android.content.DialogInterface;

class ConfirmNoListener implements DialogInterface.OnClickListener
{
	final ConfirmDialogClickListener parent;

	ConfirmNoListener(ConfirmDialogClickListener parent)
	{
		this.parent = parent;
	}
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

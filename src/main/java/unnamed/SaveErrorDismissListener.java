package unnamed;

import android.content.DialogInterface;

/**
 * 
 * @brief Dismisses the dialog shown when saving the record failed
 *
 */
class SaveErrorDismissListener implements DialogInterface.OnClickListener 
{
	final SaveClickListener saveListener;
	
	SaveErrorDismissListener(SaveClickListener saveListener)
	{
		this.saveListener = saveListener;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only closes the dialog. Nothing is saved, and the form keeps what was entered.
		dialog.dismiss();
	}
}

/*
 * Handles the OK button of the confirmation dialog. It builds a record that carries only the
 * current symptom's row id and sends it to the hosting MainActivity as message code 13. It then
 * navigates back.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Message;

import com.renrivex.antianxiety.MainActivity;

class ConfirmYesListener implements DialogInterface.OnClickListener
{
	final ConfirmDialogClickListener parent;
	
	ConfirmYesListener(ConfirmDialogClickListener parent)
	{
		this.parent = parent;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		TrackerRecord record = new TrackerRecord();
		// No other field is set, so the receiver gets default values for the date, symptoms and
		// notes.
		record.setRecordId(parent.fragment.symptom.getRowId());
		try
		{
			// Blocks the thread that runs the click for one second before sending. An interruption
			// is ignored and the send still happens.
			Thread.sleep( 1000 );
		}
		catch( InterruptedException e )
		{								
		}
		if (record != null)
		{
			((MainActivity)parent.fragment.getActivity()).sendMessage(Message.obtain(null, 13, record));		
		}
		((MainActivity)parent.fragment.getActivity()).goBack();
	}
}

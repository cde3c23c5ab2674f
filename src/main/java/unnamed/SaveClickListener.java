/*
 * Saves the symptom entry that the user has edited. It reads one value from each field view, lets
 * the fragment validate them, builds a TrackerRecord and sends it to MainActivity to be stored. It
 * then goes back; on a failed check it shows an error dialog instead.
 */
package unnamed;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

class SaveClickListener implements View.OnClickListener 
{
	final SymptomFragment fragment;

	SaveClickListener(SymptomFragment fragment)
	{
		this.fragment = fragment;
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		String[] params = new String[5];
		// The view at index 0 is skipped, and each view at index i fills slot i-1 of the five-slot
		// array.
		for (int i = 1; i < fragment.views.size(); i ++)
		{
			View view = ((View) fragment.views.get(i)).findViewWithTag("FieldEdit");
			if (view == null)
			{
				Spinner spinner = (Spinner)((View) fragment.views.get(i)).findViewWithTag("FieldSpinner");
				// A view without a "FieldEdit" child is taken to hold a spinner. The one-based
				// position is stored, so the third choice (position 2) becomes "3".
				params[i-1] = String.valueOf(spinner.getSelectedItemPosition() + 1);
			}
			else
			{
				EditText edit = (EditText)view;
				String text = edit.getText().toString();
				// Empty text leaves the slot null, and validateFields decides whether that is
				// acceptable.
				if (text.length() > 0)
				{
					params[i-1] = text;
				}
			}
		}
		if (fragment.validateFields(params))
		{
			TrackerRecord record = new TrackerRecord();
			record.setRecordId(fragment.symptom.getRowId());
			
			// The record's time is midnight of the date the fragment holds.
			record.setSymptomDateTime(fragment.formatDate(), "00:00:00");
			record.setSymptomId(fragment.symptom.getSymptomId());
			record.setUploadAction(fragment.symptom.getUploadAction());
			record.setSymptoms(params);
			record.setNotes(fragment.noteEdit.getText().toString());
			// A row id of zero or more refers to a stored record, and a negative one means the
			// entry is new.
			if (fragment.symptom.getRowId() >= 0)
			{
				/* take over the upload state of the stored record, if there is one */
				Cursor cur = Database.getInstance(fragment.getActivity()).queryWhere("records_table", "tr_id==" + fragment.symptom.getRowId());
				if (cur != null && cur.moveToFirst())
				{
					// Column 11 is the upload state, the same column TrackerRecord.fromCursor
					// reads into uploaded.
					record.setUploaded(cur.getInt(11));
				}
				else
				{
					record.setUploaded(0);
				}
				if (cur != null)
				{
					cur.close();
				}

		
			}
			else
			{
				record.setUploaded(0);
			}

			// Message code 12 is sent for a record that has an existing row id, and code 11 for a
			// new one.
			if (record != null)	
				((MainActivity)fragment.getActivity()).sendMessage(Message.obtain(null, record.getRecordId() >= 0 ? 12 : 11, record));
			
			((MainActivity)fragment.getActivity()).goBack();
		}
		else
		{
			// The user stays on the screen with their input intact, and the dialog's button only
			// closes it.
			new AlertDialog.Builder(fragment.getActivity())
			.setTitle(R.string.tracker_save_fail_dialog_title)
			.setMessage(R.string.tracker_save_fail_dialog_text)
			.setPositiveButton("Ok", new SaveErrorDismissListener(this))
			.create()
			.show();
		}		
	}
}

/*
 * Opens a date picker that starts from the date held in the fragment's calendar. The chosen date
 * goes to DateSetListener, which writes it back into that same calendar.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Build;
import android.view.View;

import java.util.Calendar;

class DatePickerClickListener implements View.OnClickListener
{
	final SymptomFragment fragment;
	
	DatePickerClickListener(SymptomFragment fragment)
	{
		this.fragment = fragment;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		// The month from Calendar is zero-based, which is the form DatePickerDialog expects, so it
		// is passed on unchanged.
		DatePickerDialog dialog = new DatePickerDialog(		
				fragment.getActivity(),
				new DateSetListener(this), 
				fragment.calendar.get(Calendar.YEAR), 
				fragment.calendar.get(Calendar.MONTH), 
				fragment.calendar.get(Calendar.DAY_OF_MONTH));
		// getDatePicker exists only from Honeycomb on, which is why NewApi is suppressed above. On
		// older versions the picker has no upper limit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		}
		dialog.show();
	}
}

package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener
{
	final DatePickerClickListener parent;
	
	DateSetListener(DatePickerClickListener parent)
	{
		this.parent = parent;
	}
	
	/* (non-Javadoc)
	 * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// Sets the time to 00:00:00. This call does not clear the milliseconds field.
		parent.fragment.calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		//a date later than the current time is reset to the start of the current day
		if(parent.fragment.calendar.getTimeInMillis() > System.currentTimeMillis() )
		{
			// Example: picking tomorrow gives today's date at 00:00:00, so the calendar never
			// holds a time after now.
			parent.fragment.calendar.setTimeInMillis(System.currentTimeMillis());
			
			parent.fragment.calendar.set(
					parent.fragment.calendar.get(Calendar.YEAR), 
					parent.fragment.calendar.get(Calendar.MONTH), 
					parent.fragment.calendar.get(Calendar.DAY_OF_MONTH),
					0,
					0,
					0);
		}
	
		parent.fragment.setDateText(".");
	}
	
}

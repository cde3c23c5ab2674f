/*
 * Applies a date chosen in the start picker to startMillis, the later bound, caps it at the
 * current moment, then reloads the current list.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ReportsFragment fragment;

    StartDateSetListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        fragment.calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        fragment.startMillis = fragment.calendarToStartMillis(fragment.calendar);
        if(fragment.startMillis > System.currentTimeMillis()) {
            fragment.startMillis = System.currentTimeMillis();
        }
        // A start chosen earlier than the end drags the end back onto the start and updates the
        // end label, which keeps endMillis <= startMillis.
        if(fragment.startMillis < fragment.endMillis) {
            fragment.endMillis = fragment.startMillis;
            fragment.setDateText(fragment.endDateView, fragment.endMillis);
        }
        fragment.setDateText(fragment.startDateView, fragment.startMillis);
        fragment.loadData(fragment.listState);
    }
}

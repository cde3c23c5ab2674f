/*
 * Applies a date chosen in the end picker to endMillis, the earlier bound of the range, then
 * reloads whichever list is current.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ReportsFragment fragment;

    EndDateSetListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        fragment.calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        fragment.endMillis = fragment.calendarToStartMillis(fragment.calendar);
        // The value is a local midnight, so it passes the current moment only when a future day
        // was chosen.
        if(fragment.endMillis > System.currentTimeMillis()) {
            fragment.endMillis = System.currentTimeMillis();
        }
        // Keeps endMillis no later than startMillis: an end chosen after the start snaps onto the
        // start, and the start itself is never moved.
        if(fragment.startMillis < fragment.endMillis) {
            fragment.endMillis = fragment.startMillis;
        }
        fragment.setDateText(fragment.endDateView, fragment.endMillis);
        fragment.loadData(fragment.listState);
    }
}

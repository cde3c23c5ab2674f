/*
 * Opens the start-date picker. On API 11 and later it first caps the selectable date at the
 * current moment, because getDatePicker does not exist on older releases.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

class StartDatePickerClickListener implements View.OnClickListener {
    final ReportsFragment fragment;

    StartDatePickerClickListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @SuppressLint({"NewApi"})
    @Override
    public void onClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fragment.startDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        fragment.startDatePicker.show();
    }
}

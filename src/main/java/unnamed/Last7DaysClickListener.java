/*
 * Sets the range from today back to 7 days earlier, eight calendar days once loaded, then reloads
 * the current list.
 */
package unnamed;

import android.view.View;

class Last7DaysClickListener implements View.OnClickListener {
    final ReportsFragment fragment;

    Last7DaysClickListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.selectRange(7);
        fragment.loadData(fragment.listState);
    }
}

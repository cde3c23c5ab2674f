/*
 * Sets yesterday as both bounds through selectRange(1), then reloads whichever list listState
 * names.
 */
package unnamed;

import android.view.View;

class Last1DayClickListener implements View.OnClickListener {
    final ReportsFragment fragment;

    Last1DayClickListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.selectRange(1);
        fragment.loadData(fragment.listState);
    }
}

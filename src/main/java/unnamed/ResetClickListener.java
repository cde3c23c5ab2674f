/*
 * Resets both bounds to today with selectRange(0), then reloads whichever list listState currently
 * names.
 */
package unnamed;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final ReportsFragment fragment;

    ResetClickListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.selectRange(0);
        fragment.loadData(fragment.listState);
    }
}

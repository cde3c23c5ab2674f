/*
 * Clears the reports filter on click by passing -1 to applyFilterId, the value below zero that
 * updateRestoreFilterVisibility treats as no filter.
 */
package unnamed;

import android.view.View;

class ClearFilterClickListener implements View.OnClickListener {
    final ReportsFragment fragment;

    ClearFilterClickListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.applyFilterId(-1L);
    }
}

/*
 * Switches the fragment into view mode (state 0) and lets updateViewState install the adapter that
 * listState chooses and reload it.
 */
package unnamed;

import android.view.View;

class ViewModeClickListener implements View.OnClickListener {
    final ReportsFragment fragment;

    ViewModeClickListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.state = 0;
        fragment.updateViewState();
    }
}

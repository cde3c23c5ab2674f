/*
 * Switches the fragment into edit mode (state 1) and lets updateViewState install the edit adapter
 * and reload the details.
 */
package unnamed;

import android.view.View;

class EditModeClickListener implements View.OnClickListener {
    final ReportsFragment fragment;

    EditModeClickListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.state = 1;
        fragment.updateViewState();
    }
}

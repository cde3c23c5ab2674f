/*
 * Sets the range from today back to 30 days earlier with selectRange(30), then reloads the current
 * list.
 */
package unnamed;

import android.view.View;

class Last30DaysClickListener implements View.OnClickListener{
    final ReportsFragment fragment;

    Last30DaysClickListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.selectRange(30);
        fragment.loadData(fragment.listState);
    }
}

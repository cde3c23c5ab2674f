/*
 * Asks MainActivity to show a new NewsFragment on click. The cast requires the host activity to be
 * MainActivity.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

class ReportsNewsClickListener implements View.OnClickListener{
    final ReportsFragment fragment;

    ReportsNewsClickListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }
    @Override
    public void onClick(View view) {
        ((MainActivity)fragment.getActivity()).showFragment(new NewsFragment());
    }
}

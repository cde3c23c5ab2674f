/*
 * Shows the reports info dialog, stores false under the TabInfo_3 preference and cancels the
 * activity's tab info timer. The host activity must be MainActivity, or the cast fails.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

class InfoClickListener implements View.OnClickListener {
    final ReportsFragment fragment;

    InfoClickListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @Override
    public void onClick(View view)
    {
        UiHelper.createInfoDialog(fragment.getActivity(), fragment.getString(R.string.dialoginfo_reports)).show();
        new PreferenceStore(fragment.getActivity()).putBoolean("TabInfo_3", false);
        ((MainActivity)fragment.getActivity()).cancelTabInfoTimer();
    }
}

/*
 * Shows the assessment info dialog, clears the TabInfo_1 flag that matches the index showNotice
 * passes to setupHeader, and cancels the tab info timer.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

class DialogAssessListener implements View.OnClickListener {
    final AssessFragment fragment;

    DialogAssessListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UiHelper.createInfoDialog(fragment.getActivity(), fragment.getString(R.string.dialoginfo_assess)).show();
        new PreferenceStore(fragment.getActivity()).putBoolean("TabInfo_1", false);
        ((MainActivity) fragment.getActivity()).cancelTabInfoTimer();
    }
}

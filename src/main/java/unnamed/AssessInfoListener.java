package unnamed;

import android.view.View;

import com.renrivex.antianxiety.MainActivity;

/**
 * Opens the instructions, clears the TabInfo_5 flag and cancels the tab info timer. The 5 matches
 * the index showEnterHeader passes to setupHeader.
 */
class AssessInfoListener implements View.OnClickListener {
    final AssessFragment fragment;

    AssessInfoListener(AssessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) fragment.getActivity()).showFragment(new InstructionsFragment());
        new PreferenceStore(fragment.getActivity()).putBoolean("TabInfo_5", false);
        ((MainActivity) fragment.getActivity()).cancelTabInfoTimer();
    }
}

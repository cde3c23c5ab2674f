/*
 * Handles the Instructions button of the entering screen by asking the hosting EnterActivity to
 * show its intro fragment.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.EnterActivity;

class InstructionsClickListener implements View.OnClickListener {

    private final EnteringScreenFragment fragment;

    InstructionsClickListener (EnteringScreenFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((EnterActivity)fragment.getActivity()).showIntroFragment();
    }
}

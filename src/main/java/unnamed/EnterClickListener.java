/*
 * Handles the Enter button of the entering screen by asking the hosting EnterActivity to open the
 * main activity; the host must be an EnterActivity.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.EnterActivity;

class EnterClickListener implements View.OnClickListener{

    private final EnteringScreenFragment fragment;

    EnterClickListener (EnteringScreenFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((EnterActivity)fragment.getActivity()).openMainActivity();
    }
}

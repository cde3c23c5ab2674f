package unnamed;

import android.view.View;

import com.renrivex.antianxiety.EnterActivity;

/**
 * Sends the About button to the about fragment of the hosting EnterActivity.
 */
class AboutClickListener implements View.OnClickListener{

    private final EnteringScreenFragment fragment;

    AboutClickListener (EnteringScreenFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((EnterActivity)fragment.getActivity()).showAboutUsFragment();
    }
}

package unnamed;

import android.view.View;

import com.renrivex.antianxiety.EnterActivity;

/**
 * Back button of the titled header on the About and Instructions screens: returns to welcome.
 */
public class EnterHeaderBackListener implements View.OnClickListener {

    private final EnterActivity activity;

    public EnterHeaderBackListener(EnterActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showWelcomeFragment();
    }
}

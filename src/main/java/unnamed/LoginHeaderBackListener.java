package unnamed;

import android.view.View;

import com.renrivex.antianxiety.LoginActivity;

/**
 * Back button of the titled header in LoginActivity: goes back as the Back key does.
 */
public class LoginHeaderBackListener implements View.OnClickListener {

    private final LoginActivity activity;

    public LoginHeaderBackListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}

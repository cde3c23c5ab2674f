package unnamed;

import android.view.View;

import com.renrivex.antianxiety.LoginActivity;

/**
 * Left button of the login header: goes back as the Back key does.
 */
public class LoginLeftButtonListener implements View.OnClickListener {

    private final LoginActivity activity;

    public LoginLeftButtonListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}

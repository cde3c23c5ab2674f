/*
 * Opens the same restore screen as the forgot-password link, but passes false to the hosting
 * LoginActivity's showRestorePassword.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.LoginActivity;

class ForgotUsernameListener implements View.OnClickListener{

    private final LoginFragment fragment;

    ForgotUsernameListener(LoginFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((LoginActivity)fragment.getActivity()).showRestorePassword(false);
    }
}

/*
 * Opens the restore screen from the login form by passing true to the hosting LoginActivity's
 * showRestorePassword; the forgot-username link passes false.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.LoginActivity;

class ForgotPasswordListener implements View.OnClickListener {
    private final LoginFragment fragment;

    ForgotPasswordListener(LoginFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((LoginActivity)fragment.getActivity()).showRestorePassword(true);
    }
}

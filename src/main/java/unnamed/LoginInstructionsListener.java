/*
 * Handles the instructions link on the login form by asking the hosting LoginActivity to show its
 * instructions fragment.
 */
package unnamed;

import android.view.View;

import com.renrivex.antianxiety.LoginActivity;

class LoginInstructionsListener implements View.OnClickListener{

    private final LoginFragment fragment;

    LoginInstructionsListener(LoginFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((LoginActivity)fragment.getActivity()).showInstructionsFragment();
    }
}

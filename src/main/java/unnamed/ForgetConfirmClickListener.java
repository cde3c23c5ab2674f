/*
 * Handles the OK button of the confirmation dialog from ForgotPasswordFragment by sending the
 * hosting LoginActivity back to its login fragment.
 */
package unnamed;

import android.content.DialogInterface;

import com.renrivex.antianxiety.LoginActivity;

class ForgetConfirmClickListener implements DialogInterface.OnClickListener {

    private final ForgotPasswordFragment fragment;

    ForgetConfirmClickListener (ForgotPasswordFragment f) {
        super();
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((LoginActivity)fragment.getActivity()).showLoginFragment();
    }
}

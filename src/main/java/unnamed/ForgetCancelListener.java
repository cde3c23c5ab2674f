/*
 * When the confirmation dialog shown after a reset request is cancelled, for example with the back
 * key, the hosting LoginActivity returns to its login fragment.
 */
package unnamed;

import android.content.DialogInterface;

import com.renrivex.antianxiety.LoginActivity;

class ForgetCancelListener implements DialogInterface.OnCancelListener{

    private final ForgotPasswordFragment fragment;

    ForgetCancelListener (ForgotPasswordFragment f) {
        super();
        fragment = f;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((LoginActivity)fragment.getActivity()).showLoginFragment();
    }
}

/*
 * Starts PasswordResetTask with the typed email and disables the field until the task reports
 * back; an empty field does nothing and shows no message.
 */
package unnamed;

import android.view.View;

class SubmitEmailClickListener implements View.OnClickListener{

    private final ForgotPasswordFragment fragment;

    SubmitEmailClickListener (ForgotPasswordFragment f){
        super();
        fragment = f;
    }
    @Override
    public void onClick(View v) {
        String email= fragment.emailField.getText().toString();
        if (fragment.isNotEmpty(email)){
            fragment.emailField.setEnabled(false);
            new PasswordResetTask(fragment).execute(new String[]{email});
        }
    }
}

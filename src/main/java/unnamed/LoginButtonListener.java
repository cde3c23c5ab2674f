/*
 * Checks the username and password fields. When both are non-empty it disables the login button
 * and starts LoginTask with them; otherwise a toast names the first missing field.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

class LoginButtonListener implements View.OnClickListener{


    private final LoginFragment fragment;

    LoginButtonListener(LoginFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String username = fragment.usernameField.getText().toString();
        String password = fragment.passwordField.getText().toString();
        if (username.length() == 0) {
            Toast.makeText(fragment.getActivity(), "No username specified", Toast.LENGTH_LONG).show();
        }else if (password.length() == 0) {
            Toast.makeText(fragment.getActivity(), "No password specified", Toast.LENGTH_LONG).show();
        }else {
            // Disabled so that a second tap cannot start another task; LoginTask re-enables it in
            // handleResult.
            fragment.loginButton.setEnabled(false);
            new LoginTask(fragment).execute(new String[]{username, password});
        }
    }


}

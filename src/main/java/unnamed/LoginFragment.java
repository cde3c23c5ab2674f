/*
 * Shows the login form. onActivityCreated finds its fields and wires five buttons and links to
 * listeners that call back into the hosting LoginActivity or, for the login button, start
 * LoginTask. The package-private fields are shared with those listeners and with LoginTask, which
 * sets loading and calls showProgress and hideProgress around its request.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrivex.antianxiety.LoginActivity;
import com.renrivex.antianxiety.R;

public class LoginFragment extends Fragment {

    /**
     * Package-private so that LoginButtonListener can read the entered text; null before
     * onActivityCreated.
     */
    EditText usernameField;
    EditText passwordField;
    View loginButton;

    /**
     * True from LoginTask's start until its result arrives; onResume reads it to reopen the
     * progress dialog after a pause.
     */
    boolean loading = false;
    private ProgressDialog progressDialog;


    /**
     * Opens an indeterminate dialog with no title or message, only while loading and only when
     * none is already open.
     */
    final void showProgress(){
        if (loading && progressDialog == null){
            progressDialog = ProgressDialog.show(getActivity(),null,null,true);
        }
    }
    final void hideProgress(){
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog= null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LoginActivity)getActivity()).showLoginHeader(getString(R.string.login_title));
        this.usernameField = (EditText) getView().findViewById(R.id.login_username);
        this.passwordField = (EditText) getView().findViewById(R.id.login_password);
        ((TextView)getView().findViewById(R.id.login_title)).setMovementMethod(
                LinkMovementMethod.getInstance());

        View forgetPass = getView().findViewById(R.id.login_forget_pass);
        getView().findViewById(R.id.login_forget_username).setOnClickListener(new ForgotUsernameListener(this));
        forgetPass.setOnClickListener(new ForgotPasswordListener(this));
        getView().findViewById(R.id.login_noaccount).setOnClickListener(new NoAccountClickListener(this));
        getView().findViewById(R.id.login_instructions).setOnClickListener(new LoginInstructionsListener(this));
        this.loginButton = getView().findViewById(R.id.login_button);
        this.loginButton.setOnClickListener(new LoginButtonListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (loading){
            showProgress();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always dismisses the dialog, but loading survives, so onResume shows a new one
        // if LoginTask has not finished.
        hideProgress();
    }
}

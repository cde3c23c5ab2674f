/*
 * Collects an email address and passes it, through SubmitEmailClickListener, to PasswordResetTask,
 * which requests a password reset or a login reminder depending on restorePassword. The task sets
 * loading while it runs. The progress dialog follows that flag across pause and resume, and on
 * success showForgetConfirm leads back to login.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renrivex.antianxiety.LoginActivity;
import com.renrivex.antianxiety.R;

public class ForgotPasswordFragment extends Fragment {


    EditText emailField;
    private View submitButton;
    private ProgressDialog progressDialog;

    boolean loading = false;
    /**
     * Overwritten in onActivityCreated by the "restorePassword" argument; true asks for a password
     * reset, false for a login reminder.
     */
    boolean restorePassword = true;
    
    
    final void showProgress(){
        // Opens a dialog only while loading and only when none is open, so repeated calls never
        // stack dialogs.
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
    
    
    final void showForgetConfirm(){

        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.forget_confirm)
                .setPositiveButton(android.R.string.ok,new ForgetConfirmClickListener(this))
                .setOnCancelListener(new ForgetCancelListener(this))
                .create()
                .show();
    }
    
    
    /**
     * Null and "" both count as empty, so a blank field starts no task.
     */
    boolean isNotEmpty(String s){
        return s != null && s.length() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LoginActivity)getActivity()).showLoginHeader(getString(R.string.login_title));
        restorePassword = getArguments().getBoolean("restorePassword");
        emailField = (EditText)getView().findViewById(R.id.forget_email);
        submitButton=getView().findViewById(R.id.submit);
        submitButton.setOnClickListener(new SubmitEmailClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loading) {
            showProgress();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed on every pause, but loading survives, so onResume reopens it if
        // the task is still running.
        hideProgress();
    }
}

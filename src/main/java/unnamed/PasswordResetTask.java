/*
 * Sends the entered email in the background, as a password reset when the fragment's
 * restorePassword is true and as a login reminder otherwise. It sets the fragment's loading flag
 * and shows its progress dialog around the call.
 */
package unnamed;

import android.widget.Toast;

class PasswordResetTask extends BackgroundTask
{
    private final ForgotPasswordFragment fragment;

    PasswordResetTask(ForgotPasswordFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestPasswordReset((String[])params);
    }


    protected ApiResult requestPasswordReset(String... params){
        String email = params[0];
        ApiClient client = ApiClient.getInstance();
        return fragment.restorePassword ? client.resetPassword(email) : client.forgotLogin(email);

    }

    @Override
    protected void onStart() {
        super.onStart();
        fragment.loading = true;
        fragment.showProgress();
    }

    @Override
    protected void onResult(Object result) {
        this.showResult((ApiResult) result);
    }


    protected void showResult(ApiResult result){
        // Re-enables the field that SubmitEmailClickListener disabled. On success the confirmation
        // dialog leads back to login; on error the message is shown in a toast.
        fragment.emailField.setEnabled(true);
        fragment.loading = false;
        fragment.hideProgress();
        try {
            if (result.getError() == null)
                fragment.showForgetConfirm();
            else {
                Toast.makeText(fragment.getActivity(), result.getError(), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){

        }
    }
}

package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.widget.Toast;

import com.renrivex.antianxiety.MainActivity;

import java.io.IOException;

/**
 * Signs in in the background. When the server returns a non-negative numeric user id while the
 * screen is still there, it stores the credentials, adds a device account and switches to
 * MainActivity.
 */
class LoginTask extends BackgroundTask
{
    private final LoginFragment fragment;
    String username;
    String password;

    LoginTask(LoginFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Removes every account of type "org.renrivex.android". A removal that fails is logged and
     * the loop continues with the next account.
     */
    private void removeExistingAccounts(AccountManager accountManager) {
        for (Account account : accountManager.getAccountsByType("org.renrivex.android")) {
            try {
                // getResult() blocks until the removal finishes, so this must not run on the main
                // thread.
                accountManager.removeAccount(account, null, null).getResult();
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips the toast once the activity is gone or finishing.
     */
    private void showToast(String s){
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
            Toast.makeText(fragment.getActivity(),s,Toast.LENGTH_LONG).show();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return authenticate((String[])params);
    }

    protected ApiResult authenticate(String... params){
        username = params[0];
        password = params[1];
        ApiResult result = ApiClient.getInstance().authenticate(username, password);
        // Runs whatever the login result is, as long as the activity is still attached.
        if (fragment.getActivity() != null) {
            AccountManager accountManager = AccountManager.get(fragment.getActivity());
            removeExistingAccounts(accountManager);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragment.loading = true;
        fragment.showProgress();
    }

    @Override
    protected void onResult(Object result) {
        this.handleResult((ApiResult)result);
    }


    protected void handleResult(ApiResult result){

        // Resets the UI first, so every branch below leaves the button enabled and the spinner
        // hidden.
        fragment.loginButton.setEnabled(true);
        fragment.loading = false;
        fragment.hideProgress();
        if (result.getError() == null) {

            if (result.getValue() != null) {
                try {
                    // The value must parse as a long, for example "42". A value like "-1", or one
                    // that is not a number, falls through to the "unknown error" toast. Once the
                    // screen is gone, nothing is stored or opened and no toast shows.
                    long userId = Long.parseLong(result.getValue());
                    if (userId >= 0 && fragment.getActivity() != null) {
                        PreferenceStore pref = new PreferenceStore(fragment.getActivity());
                        pref.setAccount(username, password);
                        pref.putLong("user_id", userId);
                        AccountManager am = AccountManager.get(fragment.getActivity());
                        Account account = new Account(username, "org.renrivex.android");
                        am.addAccountExplicitly(account, "ACCOUNT_PASSWORD_PLACEHOLDER", null);
                        Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
                        fragment.startActivity(intent);
                        // finish() removes the login screen. The return skips the error toast
                        // below.
                        fragment.getActivity().finish();
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            showToast("unknown error");
        }else if (result.getError().equalsIgnoreCase("auth error")){
            showToast("wrong user/pass");
        }else {
            showToast(result.getError());
        }
    }
}

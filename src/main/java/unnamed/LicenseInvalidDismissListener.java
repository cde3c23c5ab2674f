package unnamed;

import android.content.DialogInterface;

import com.renrivex.antianxiety.LoginActivity;

/**
 * Once the licence "not valid" dialog is closed, LoginActivity ends.
 */
public class LicenseInvalidDismissListener implements DialogInterface.OnDismissListener {

    private final LoginActivity activity;

    public LicenseInvalidDismissListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}

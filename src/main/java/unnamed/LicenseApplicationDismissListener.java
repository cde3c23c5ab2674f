package unnamed;

import android.content.DialogInterface;

import com.renrivex.antianxiety.LoginActivity;

/**
 * Once the licence application error dialog is closed, LoginActivity ends.
 */
public class LicenseApplicationDismissListener implements DialogInterface.OnDismissListener {

    private final LoginActivity activity;

    public LicenseApplicationDismissListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}

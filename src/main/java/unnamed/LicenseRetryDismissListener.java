package unnamed;

import android.content.DialogInterface;

import com.renrivex.antianxiety.LoginActivity;

/**
 * The licence retry dialog only closes; LoginActivity stays open.
 */
public class LicenseRetryDismissListener implements DialogInterface.OnDismissListener {

    public LicenseRetryDismissListener(LoginActivity activity) {
        super();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}

package unnamed;

import android.content.DialogInterface;

import com.renrivex.antianxiety.LoginActivity;

/**
 * Cancelling the licence retry dialog closes it.
 */
public class LicenseRetryCancelListener implements DialogInterface.OnCancelListener {

    public LicenseRetryCancelListener(LoginActivity activity) {
        super();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}

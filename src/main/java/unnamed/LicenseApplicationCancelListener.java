package unnamed;

import android.content.DialogInterface;

import com.renrivex.antianxiety.LoginActivity;

/**
 * Cancelling the licence application error dialog closes it.
 */
public class LicenseApplicationCancelListener implements DialogInterface.OnCancelListener {

    public LicenseApplicationCancelListener(LoginActivity activity) {
        super();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}

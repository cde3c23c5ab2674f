package unnamed;

import android.content.DialogInterface;

import com.renrivex.antianxiety.LoginActivity;

/**
 * Cancelling the licence "not valid" dialog closes it.
 */
public class LicenseInvalidCancelListener implements DialogInterface.OnCancelListener {

    public LicenseInvalidCancelListener(LoginActivity activity) {
        super();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}

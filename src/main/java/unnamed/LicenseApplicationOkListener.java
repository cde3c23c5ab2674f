package unnamed;

import android.content.DialogInterface;

import com.renrivex.antianxiety.LoginActivity;

/**
 * "Okay" on the licence application error dialog closes it.
 */
public class LicenseApplicationOkListener implements DialogInterface.OnClickListener {

    public LicenseApplicationOkListener(LoginActivity activity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

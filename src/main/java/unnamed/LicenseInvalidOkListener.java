package unnamed;

import android.content.DialogInterface;

import com.renrivex.antianxiety.LoginActivity;

/**
 * "Okay" on the licence "not valid" dialog closes it.
 */
public class LicenseInvalidOkListener implements DialogInterface.OnClickListener {

    public LicenseInvalidOkListener(LoginActivity activity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

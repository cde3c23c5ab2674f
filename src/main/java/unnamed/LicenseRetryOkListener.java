package unnamed;

import android.content.DialogInterface;

import com.renrivex.antianxiety.LoginActivity;

/**
 * "Okay" on the licence retry dialog closes it.
 */
public class LicenseRetryOkListener implements DialogInterface.OnClickListener {

    public LicenseRetryOkListener(LoginActivity activity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

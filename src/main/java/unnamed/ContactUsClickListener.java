package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renrivex.antianxiety.R;

/**
 * Contact us button: opens a mail to the address kept as a string resource.
 */
class ContactUsClickListener implements View.OnClickListener{

    private final EnteringScreenFragment fragment;

    ContactUsClickListener (EnteringScreenFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + fragment.getString(R.string.contact_email)));
        fragment.startActivity(intent);
    }
}

package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renrivex.antianxiety.R;

/**
 * "No account" link: the server has no sign-up command, so this opens the sign-up web page kept
 * as a string resource.
 */
class NoAccountClickListener implements View.OnClickListener{

    private final LoginFragment fragment;

    NoAccountClickListener(LoginFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(fragment.getString(R.string.url_signup)));
        fragment.startActivity(intent);
    }
}

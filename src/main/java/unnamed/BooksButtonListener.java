package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renrivex.antianxiety.R;

/**
 * Opens the books web page, whose address is kept as a string resource.
 */
class BooksButtonListener implements View.OnClickListener{

    private final InstructionsFragment fragment;

    BooksButtonListener (InstructionsFragment f){
        super();
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(fragment.getString(R.string.url_books)));
        fragment.startActivity(intent);
    }
}

package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renrivex.antianxiety.MainActivity;

/**
 * Opens ReadArticleFragment with "newsId" taken from getEndTime() and "newsTitle" from getText().
 * The adapter's context must be a MainActivity, or the cast throws.
 */
class NewsItemClickListener implements View.OnClickListener {

    private final AccountInfo item;
    final NewsAdapter adapter;

    NewsItemClickListener(NewsAdapter newsAdapter, AccountInfo accountinfo) {
        adapter = newsAdapter;
        item = accountinfo;
    }

    public void onClick(View view) {
        Fragment fragment = new ReadArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("newsId", item.getEndTime());
        bundle.putString("newsTitle", item.getText());
        fragment.setArguments(bundle);
        MainActivity mainactivity = (MainActivity) adapter.context;
        mainactivity.showFragment(fragment);
    }
}

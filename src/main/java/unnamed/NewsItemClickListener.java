package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renrivex.antianxiety.MainActivity;

/**
 * Opens ReadArticleFragment with "newsId" taken from getArticleId() and "newsTitle" from getTitle().
 * The adapter's context must be a MainActivity, or the cast throws.
 */
class NewsItemClickListener implements View.OnClickListener {

    private final NewsArticle item;
    final NewsAdapter adapter;

    NewsItemClickListener(NewsAdapter newsAdapter, NewsArticle article) {
        adapter = newsAdapter;
        item = article;
    }

    public void onClick(View view) {
        Fragment fragment = new ReadArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("newsId", item.getArticleId());
        bundle.putString("newsTitle", item.getTitle());
        fragment.setArguments(bundle);
        MainActivity mainactivity = (MainActivity) adapter.context;
        mainactivity.showFragment(fragment);
    }
}

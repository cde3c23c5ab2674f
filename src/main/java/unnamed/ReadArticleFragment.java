/*
 * Shows one news article's intro text as HTML. The arguments supply a title for the header and an
 * article id. On activity creation the fragment reuses a saved article, otherwise starts an
 * article loader for that id, or pops itself when the id is negative or absent. A failed load
 * shows a toast and posts message 0 to the handler, which pops the fragment.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

/**
 * Read an article
 */
public class ReadArticleFragment extends Fragment implements LoaderManager.LoaderCallbacks {
	/**
	 * -1 marks no article; only ids of 0 or more are loaded.
	 */
	private long newsId = -1; 
	private String newsTitle;
	private NewsArticle article;
	private Handler handler;
	private TextView articleView;

	public ReadArticleFragment() {
		// Created in the constructor, so it is bound to the looper of the thread that builds the
		// fragment.
		handler = new ArticleHandler(this);
	}

	private void showArticleHeader(String title) {
		UiHelper.setupHeader(getActivity(), getView(), title, new ReadArticleBackListener(this), null, false,
			null, "", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_read_article, container, false);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Reads newsId when the loader is created, so the id must be set before initLoader runs,
		// as onActivityCreated does.
		return new ArticleLoader(getActivity(), newsId);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onLoadFinished(Loader loader, Object article) {
		showArticle(loader, (NewsArticle)article);
	}

	public void showArticle(Loader loader, NewsArticle article) {
		// A null article means the load failed: the loader's error message is shown if present,
		// otherwise the no-internet toast.
		if (article == null) {
			String message = ((ArticleLoader)loader).getErrorMessage();
			if (message == null) {
				UiHelper.showNoInternetToast(getActivity());
			} else {
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}

			// Sending message 0 defers the pop to a later looper turn instead of running it inside
			// this loader callback.
			handler.sendMessage(Message.obtain(null, 0));
		} else {
			this.article = article;

			String content = this.article.getIntroText();
			// Missing intro text leaves the view unchanged.
			if (content != null) {
				articleView.setText(Html.fromHtml(content));
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();
		articleView = (TextView)view.findViewById(R.id.article_content);		
		// getArguments is used without a null check, so the fragment must be created with
		// arguments holding both keys.
		newsTitle = getArguments().getString("newsTitle");
		showArticleHeader(newsTitle);
		newsId = getArguments().getLong("newsId", -1);

		// A saved article is shown without reloading; one is saved only after a successful load,
		// so recreation before that reloads by id.
		if (savedInstanceState != null && savedInstanceState.containsKey("News")) {
			article = (NewsArticle)savedInstanceState.getSerializable("News");

			String content = article.getIntroText();
			if (content != null) {
				articleView.setText(Html.fromHtml(content));
			}
		} else if (newsId >= 0) {
			getLoaderManager().initLoader(0, null, this).forceLoad();
		} else {
			((MainActivity)getActivity()).popFragment(); 
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (article != null) {
			outState.putSerializable("News", article);
		}

		super.onSaveInstanceState(outState);
	}
}

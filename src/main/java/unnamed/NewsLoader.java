/*
 * Loads a NewsFeed in the background. With forceRefresh it calls refresh, otherwise
 * loadFromDatabase, on the feed it was given, or on a new one when that is null.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

class NewsLoader extends AsyncTaskLoader {

	private boolean forceRefresh;
	private NewsFeed newsManager;

	public NewsLoader(Context context, NewsFeed newsFeed, boolean forceRefresh) {
		super(context);
		this.newsManager = newsFeed;
		this.forceRefresh = forceRefresh;
	}

	@Override
    public Object loadInBackground() {
        return fetchNews();
    }
	
	public NewsFeed fetchNews() {
		if (this.newsManager == null) {
			this.newsManager = new NewsFeed();
		}
		if (this.forceRefresh) {
			this.newsManager.refresh(getContext());
		} else {
			this.newsManager.loadFromDatabase(getContext());
		}
		return this.newsManager;
	}
	
	/**
	 * NewsFragment checks this to tell the stored-feed load from the refresh.
	 */
	public boolean isForceRefresh() {
		return this.forceRefresh;
	}
}

/*
 * Background loader that fetches one article by id through the shared API client and parses the
 * JSON reply into a news article.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONException;
import org.json.JSONObject;

class ArticleLoader extends AsyncTaskLoader {
	private long newsId;
	private String errorMessage;

	public ArticleLoader(Context context, long articleId) {
		super(context);
		
		newsId = articleId;
	}

	@Override
	public Object loadInBackground() {
		return loadArticle();
	}

	public NewsArticle loadArticle() {
		NewsArticle result = null;
		ApiResult response = ApiClient.getInstance().getArticle(getContext(), newsId);
		
		// The result stays null on an API error, a missing reply or JSON that fails to parse, and
		// the fragment treats null as a failed load.
		if (response.getError() == null && response.getValue() != null) {
			try {
				JSONObject jsonObject = new JSONObject(response.getValue());						
				result = NewsFeed.parseArticle(jsonObject);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}

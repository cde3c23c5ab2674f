package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.renrivex.antianxiety.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Article list for the news screen, seeded from news_table and then merged with the server feed.
 */
public class NewsFeed implements Serializable{
	
	private ArrayList articles;
	private boolean offline = false;
	
	public static long parseDate(String date){
		return UiHelper.parseDate(date, "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Appends to the current list, so articles must already be non-null. On malformed JSON the
	 * list is returned as filled so far.
	 */
	private ArrayList parseArticles(Context context, String value){		
		Database db = Database.getInstance(context.getApplicationContext());
		try{
			JSONArray array = new JSONArray(value);			
			if (array != null){
				for (int i=0; i < array.length(); i++){
					JSONObject jobject = array.getJSONObject(i);
					if (jobject != null){
						// The feed is read in order only up to the first article already held.
						// That article is flagged as no longer new and everything after it is skipped.
						if (hasArticle(jobject.optLong("id"))){
							break;
						}
						NewsArticle article = parseArticle(jobject);						
						article.setNew(true);
						articles.add(article);
						saveArticle(db, article);
					}
				}
			}
			
		}catch (JSONException e){
			e.printStackTrace();			
		}	
		return articles;
	}
			
	/**
	 * The feed's id, title, preview, introtext, fulltext and xreference go to the fields of the
	 * same meaning; the published date is parsed into the published time.
	 */
	public static NewsArticle parseArticle(JSONObject jobject){
		NewsArticle article = new NewsArticle();				
		article.setArticleId(jobject.optLong("id"));
		article.setTitle(jobject.optString("title"));
		article.setPreview(jobject.optString("preview"));
		article.setPublishedTime(parseDate(jobject.optString("published")));
		article.setIntroText(jobject.optString("introtext"));
		article.setFullText(jobject.optString("fulltext"));
		article.setReference(jobject.optString("xreference"));		
		return article;
	}
	
	/**
	 * Only id, preview, time and title are stored; loadFromDatabase reads them back by column
	 * position.
	 */
	private void saveArticle(Database db, NewsArticle article){
		ContentValues values = new ContentValues();
		values.put("news_article_id", article.getArticleId());
		values.put("news_preview", article.getPreview());
		values.put("news_time_int", article.getPublishedTime());
		values.put("news_title", article.getTitle());
		db.insert("news_table", values);
	}
	
	/**
	 * Besides the lookup, a matching article is marked as no longer new.
	 */
	private boolean hasArticle(long article_id){
		for (NewsArticle article : (ArrayList<NewsArticle>)articles){
			if (article.getArticleId() == article_id){
				article.setNew(false);
				return true;
			}
		}
		return false;
	}
	
	private void sortByTime() {		
		if (articles != null && !articles.isEmpty()){			
			Collections.sort(articles, new ArticleTimeComparator(this));
		}
	}
	
	public ArrayList getArticles(){
		return articles;
	}
	
	public ArrayList loadFromDatabase(Context context){
		ArrayList value = new ArrayList();
		Database db = Database.getInstance(context.getApplicationContext());
		// Column indexes below follow the createTables order: 0 id, 1 time, 2 title, 3 preview.
		Cursor cursor = db.query("news_table", null, null, null, null, null, "news_time_int");
		if (cursor != null && cursor.moveToFirst()){			
			NewsArticle article;
			do {
				article = new NewsArticle();
				article.setArticleId(cursor.getLong(0));
				article.setPublishedTime(cursor.getLong(1));
				article.setPreview(cursor.getString(3));
				article.setTitle(cursor.getString(2));
				value.add(article);
			}while (cursor.moveToNext());			
		}
		if (cursor != null){
			cursor.close();
		}
		articles = value;
		return value;
	}
	
	public ArrayList refresh(Context context){		
		// The database is read only on the first call; later calls merge into the list in memory.
		if (articles == null){
			articles = loadFromDatabase(context);	
		}
		// The merge below changes a copy: the list handed out before, which an adapter may be
		// showing on the main thread, stays as it is until the new one is handed over.
		articles = new ArrayList(articles);
				
		// Each refresh starts online, so one failure does not mark every later load offline.
		offline = false;
		ApiResult result = ApiClient.getInstance().listArticles(context);
		if (result.getError() != null && result.getError().contains("auth error")){
			Intent login = new Intent(context, LoginActivity.class);
			// The loader's context is the application context, which needs a new task to start an activity.
			login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(login);			
		}else if (result.getValue() == null){
			offline = true;			
		}else {
			articles = parseArticles(context, result.getValue());
		}			
		// Runs on every outcome, so the list comes back newest first.
		sortByTime();	
		return articles;
	}
	
	public boolean isOffline(){
		return offline;
	}
}

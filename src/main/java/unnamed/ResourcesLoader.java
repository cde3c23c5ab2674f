/*
 * Builds one list on a background thread: videos from a plist with their stored database state,
 * then workbook items stamped 1, then article items stamped 2. Each of the three sections is
 * parsed separately. A parse or I/O error in one section logs the stack trace and adds nothing
 * from that section, while the other sections still load. The list order is always videos,
 * workbook, articles.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

class ResourcesLoader extends AsyncTaskLoader {

	public ResourcesLoader(Context context) {
		super(context);
	}

	@Override
	public Object loadInBackground() {
		return loadAll();
	}

    public ArrayList loadAll() {
        ArrayList res = new ArrayList();
        AssetCache cache = new AssetCache(getContext());
        // The order of these calls sets the list order that the adapters receive.
        loadVideos(cache, res);
        loadWorkBook(cache, res);
        loadArticles(cache, res);
        return res;
    }
    
    private void loadVideos(AssetCache cache, ArrayList res) {
        PlistParser parser = new PlistParser();
        Database database = Database.getInstance(getContext().getApplicationContext());
        try {
            ArrayList<ResourceVideo> referencedVideos = parser.parse(cache.openVideos());
            for (ResourceVideo resource : referencedVideos) {
                // Each video gets its saved state from the shared Database before it is added.
                database.loadVideo(resource);
                res.add(resource);
            }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    private void loadWorkBook(AssetCache cache, ArrayList res) {
        PlistReader parser = new PlistReader();
        try {
            // The workbook plist is parsed as an array, and the articles plist as a dictionary.
            ArrayList<ItemInfo> books = parser.parseArray(cache.openWorkBook());
            for (ItemInfo item : books) {
            	item.setNumber(1);
            	res.add(item);
            }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}        
    }
    
    private void loadArticles(AssetCache cache, ArrayList res) {
        PlistReader parser = new PlistReader();
        try {
        	ArrayList<ItemInfo> chapters = parser.parseDict(cache.openArticles());
        	for (ItemInfo item : chapters) {
            	// Number 2 matches the article adapter and the article title in ArticleFragment.
            	item.setNumber(2);
                res.add(item);
        	}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}

package unnamed;

import java.util.Comparator;

class ArticleTimeComparator implements Comparator{
	
	final NewsFeed feed;

	ArticleTimeComparator(NewsFeed feed) {
		super();
		this.feed = feed;
	}

	/**
	 * A later rhs published time gives a positive result, so newer articles sort first.
	 */
	public int compareByTime(NewsArticle lhs, NewsArticle rhs) {
		return Long.compare(rhs.getPublishedTime(), lhs.getPublishedTime());
	}

	@Override
	public int compare(Object one, Object two) {
		return compareByTime((NewsArticle)one,(NewsArticle) two);		
	}
	
}

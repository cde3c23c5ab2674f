package unnamed;

import java.io.Serializable;

/**
 * Serializable bean for a news article: preview, title, new flag, published time, article id,
 * cross reference, full text and intro text. Setters store values as given, without checks.
 */
public class NewsArticle implements Serializable 
{
	private String preview;	private String title;	private boolean isNew;
	private long publishedTime;	private long articleId;	private String reference;	private String fullText;
	private String introText;
	
	public String getIntroText()
	{
		return introText;
	}
	public void setPublishedTime(long publishedTime) 
	{
		this.publishedTime = publishedTime;
	}
	public void setReference(String reference) 
	{
		this.reference = reference;
	}
	public void setNew(boolean isNew) 
	{
		this.isNew = isNew;
	}
	public String getPreview() 
	{
		return preview;
	}
	public void setArticleId(long articleId) 
	{
		this.articleId = articleId;
	}
	public void setIntroText(String introText) 
	{
		this.introText = introText;
	}
	public long getPublishedTime() 
	{
		return publishedTime;
	}
	public void setFullText(String fullText) 
	{
		this.fullText = fullText;
	}
	public String getTitle() 
	{
		return title;
	}
	public void setPreview(String preview) 
	{
		this.preview = preview;
	}
	public long getArticleId()
	{
		return articleId;
	}
	public void setTitle(String title) 
	{
		this.title = title;
	}
	public boolean isNew() 
	{
		return isNew;
	}
}

package unnamed;

import java.io.Serializable;

/**
 * Serializable bean for an account entry: title, text, enabled flag, a start and end time, key,
 * code and notes. Setters store values as given, without checks.
 */
public class NewsArticle implements Serializable 
{
	private String title;	private String text;	private boolean enabled;
	private long startTime;	private long endTime;	private String key;	private String code;
	private String notes;
	
	public String getNotes()
	{
		return notes;
	}
	public void setStartTime(long startTime) 
	{
		this.startTime = startTime;
	}
	public void setKey(String key) 
	{
		this.key = key;
	}
	public void setEnabled(boolean enabled) 
	{
		this.enabled = enabled;
	}
	public String getTitle() 
	{
		return title;
	}
	public void setEndTime(long endTime) 
	{
		this.endTime = endTime;
	}
	public void setNotes(String notes) 
	{
		this.notes = notes;
	}
	public long getStartTime() 
	{
		return startTime;
	}
	public void setCode(String code) 
	{
		this.code = code;
	}
	public String getText() 
	{
		return text;
	}
	public void setTitle(String title) 
	{
		this.title = title;
	}
	public long getEndTime()
	{
		return endTime;
	}
	public void setText(String text) 
	{
		this.text = text;
	}
	public boolean isEnabled() 
	{
		return enabled;
	}
}

/*
 * A serializable group with a title, a subtitle, a note and a list of items.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupInfo implements Serializable 
{
	private String title;	private String subtitle;	private ArrayList items = new ArrayList();	private String note;
	
	public String getTitle() 
	{
		return title;
	}
	public void setTitle(String title) 
	{
		this.title = title;
	}
	public String getSubtitle()
	{
		return subtitle;
	}
	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}	
	public String getNote() 
	{
		return note;
	}
	public void setNote(String note) 
	{
		this.note = note;
	}	
	/**
	 * Returns the live list, which starts empty and is never null. There is no setter, so callers
	 * add to it through this getter.
	 */
	public ArrayList getItems() 
	{
		return items;
	}
}

/*
 * A serializable report with a title, a summary, a flag, an archived state, an id and a list of
 * items.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportInfo implements Serializable 
{
	private String title;	private String summary;
	private boolean flag;	private boolean archived;
	/**
	 * items stays null until setItems is called, and the list is stored by reference. flag and
	 * archived can be set, but this class gives no getter for them.
	 */
	private long reportId;	private ArrayList items;
	
	public long getReportId()
	{
		return reportId;
	}
	public void setReportId(long reportId)
	{
		this.reportId = reportId;
	}
	public void setTitle(String title) 
	{
		this.title = title;
	}
	public void setItems(ArrayList items) 
	{
		this.items = items;
	}
	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}
	public String getTitle() 
	{
		return title;
	}
	public void setSummary(String summary) 
	{
		this.summary = summary;
	}
	public void setFlag(boolean flag) 
	{
		this.flag = flag;
	}
	public String getSummary() 
	{
		return summary;
	}
	public ArrayList getItems() 
	{
		return items;
	}
}

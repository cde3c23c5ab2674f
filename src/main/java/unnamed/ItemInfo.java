/*
 * A serializable item with a name, a description and a number. toString returns the name, for
 * example when the item is shown in a list.
 */
package unnamed;

import java.io.Serializable;

public class ItemInfo implements Serializable 
{
	private String name;
	private String description;
	private int number;
	
	public int getNumber()
	{
		return number;
	}
	public void setNumber(int number)
	{
		this.number = number;
	}
	/**
	 * Despite the method name, this stores into name, just as setKey and setTitle do.
	 */
	public void setDescription(String name)
	{
		this.name = name;
	}
	public void setKey(String name)
	{
		this.name = name;
	}
	public void setTitle(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	/**
	 * Despite the method name, this stores into description, which getDescription returns.
	 */
	public void setName(String description)
	{
		this.description = description;
	}
	public String getDescription()
	{
		return description;
	}
	@Override
	public String toString()
	{
		return getName();
	}
}

/*
 * A serializable description of a form field: a label, an int type, an optional hint and optional
 * list items. parse builds a field from JSON, and toJson writes type, label and items back out.
 * The hint is neither read nor written by either method.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormField implements Serializable 
{
	private String label;
	/**
	 * The default type is 2, both for a new field and when the JSON has no "type".
	 */
	private int type = 2;
	private String hint;
	private String[] items;
	
	public static FormField parse(String params)
	{
		FormField field = null;
		// A null or empty string returns null without any attempt to parse.
		if (params != null && params.length() != 0)
		{
			FormField parsed = new FormField();
			try
			{
				JSONObject o = new JSONObject(params);
				parsed.setLabel(o.optString("label", ""));
				// A missing or empty label makes parse return null, even when the JSON is valid.
				if (parsed.getLabel().length() != 0)
				{
					parsed.setType(o.optInt("type", 2));
					if (o.has("items"))
					{
						JSONArray items = o.getJSONArray("items");
						parsed.items = new String[items.length()];
						for (int i = 0; i < items.length(); i ++)
						{
							// optString gives the string form of each element, or "" for a null
							// entry.
							parsed.items[i] = items.optString(i);
						}
					}
					field = parsed;
				}
			}
			catch (JSONException e)
			{
				// invalid JSON: no field is returned
			}
		}
		return field;
	}
	
	/**
	 * Returns null if a JSONException occurs while the object is being filled.
	 */
	public JSONObject toJson()
	{
		JSONObject result = new JSONObject();
		try 
		{
			result.put("type", type);
			result.put("label", label);
			if (items != null)
			{
				JSONArray items = new JSONArray();
				for (int i = 0; i < this.items.length; i ++)
				{
					items.put(i, this.items[i]);
				}
				result.put("items", items);
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	public String getHint()
	{
		return hint;
	}
	public void setHint(String hint) 
	{
		this.hint = hint;
	}
	public int getType() 
	{
		return type;
	}
	public void setLabel(String label) 
	{
		this.label = label;
	}
	public String getLabel() 
	{
		return label;
	}
	public String[] getItems() 
	{
		return items;
	}
}

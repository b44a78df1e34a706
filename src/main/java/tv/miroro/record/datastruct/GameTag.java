package tv.miroro.record.datastruct;

import org.json.JSONObject;

public class GameTag
{
	public long id = 0;
	
	public String name = null;
	
	public int sortOrder = 0;
	
	public GameTag(){}
	
	/**
	 * sortOrder is never read from JSON. A missing id also skips name.
	 */
	public GameTag(JSONObject object)
	{
		try
		{
			this.id = object.getLong("id");
			this.name = object.getString("name");
		} catch (Exception e)
		{
		    
		}
	}
}

package tv.miroro.record.datastruct;

import org.json.JSONObject;

public class GameTag
{
	public long id = 0;
	
	public String name = null;
	
	public int sortOrder = 0;

	/** The game the tag stands for; empty for a tag the user typed. */
	public String gameId = "";

	public long tagId = 0;

	/** A tag for one game only, as the category lists it. */
	public boolean singleGame = false;

	/** What the user typed for a single-game tag. */
	private String extra;
	
	public GameTag(){}

	public GameTag(String name, String gameId)
	{
		this.name = name;
		this.gameId = gameId;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setGameId(String gameId)
	{
		this.gameId = gameId;
	}

	public void setTagId(long tagId)
	{
		this.tagId = tagId;
	}

	public String getExtra()
	{
		return extra;
	}

	public void setExtra(String extra)
	{
		this.extra = extra;
	}
	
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

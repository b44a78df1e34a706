/*
 * Holds a game category, its id and name, and the GameTag entries built from its games array.
 */
package tv.miroro.record.datastruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCategoryTag
{ 
	public long categoryId = 0;

	public String categoryName = null;
	
	public ArrayList<GameTag> games = null;
	
	public GameCategoryTag(){}
	
	/**
	 * games is allocated first, so this constructor leaves it non-null even on failure. The
	 * no-argument constructor leaves it null instead. A missing key or a bad array entry ends
	 * parsing and is swallowed silently, and tags added before that point are kept.
	 */
	public GameCategoryTag(JSONObject object)
	{
	    games = new ArrayList<GameTag>();
		try
		{
    		this.categoryId = object.getLong("categoryId");
    		this.categoryName = object.getString("categoryName");
    		JSONArray gamearray = object.getJSONArray("games");
    		for (int i=0; i<gamearray.length(); i++)
    		{
    		    games.add(new GameTag(gamearray.getJSONObject(i)));
    		}
		} catch (Exception e)
		{
		    
		}
	}
}

/*
 * Describes one game with its id, name, poster, category name and page url; the JSON constructor
 * takes the category name from its caller.
 */
package tv.miroro.record.datastruct;

import org.json.JSONObject;

public class GameInfo {
    public long id = 0;
    public String name = null;
    public String poster = null;
    /**
     * Boxed, so the setter can store null; it starts as false.
     */
    public Boolean gameNameRequired = false;
    public String categoryName = null;
    public int status = 0;
    /** The game's page. */
    public String url = null;

    public GameInfo(){
    }

    public GameInfo(String name, String categoryName){
        this.name = name;
        this.categoryName = categoryName;
    }

    public GameInfo(JSONObject objValue, String category){
        try {
            // The required reads run in this order, and if one throws, every later field keeps its
            // default, e.g. a missing "poster" leaves gameNameRequired false and both categoryName
            // and url null.
            id = objValue.getLong("id");
            name = objValue.getString("name");
            poster = objValue.getString("poster");
            gameNameRequired = objValue.getBoolean("gameNameRequired");

            categoryName = category;
            // optString gives "" when the key is missing.
            url = objValue.optString("url");
        }catch (Exception e){
            //remaining fields keep their defaults
        }
    }

    public void setId(long gid) {
        this.id = gid;
    }

    public void setName(String n) {
        this.name = n;
    }

    public Boolean getGameNameRequired() { return gameNameRequired; }

    public void setGameNameRequired(Boolean gameNameRequired) { this.gameNameRequired = gameNameRequired; }

    public void setCategoryName(String cn) {
        this.categoryName = cn;
    }
}

/*
 * Builds a game category from JSON. The optional display fields are read first, then the required
 * id, name and games array. Each games entry becomes one GameInfo tagged with this category's
 * name.
 */
package tv.miroro.record.datastruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCategory {
    public long id = 0;
    public String name = null;
    public ArrayList<GameInfo> games = null;
    /** For a category of the mic room's games: its kind, icon and the page that opens it. */
    public int type = 0;
    public int categoryType = 0;
    public String iconUrl = null;
    public String modelLink = null;

    public GameCategory(){}

    public GameCategory(JSONObject objValue){
        try {
            // The list is made before any read, so this constructor never leaves games null; the
            // no-argument one does.
            this.games = new ArrayList<GameInfo>();
            type = objValue.optInt("type");
            categoryType = objValue.optInt("categoryType");
            // The null fallback keeps a missing key as null instead of "".
            iconUrl = objValue.optString("iconUrl", null);
            modelLink = objValue.optString("modelLink", null);

            // These reads throw on a missing key; by then the optional fields above are already
            // set, and any games added before a failure stay in the list.
            id = objValue.getLong("categoryId");
            name = objValue.getString("categoryName");
            JSONArray arrGames = objValue.getJSONArray("games");
            for (int i = 0; i < arrGames.length(); i++) {
                GameInfo gameInfo = new GameInfo(arrGames.getJSONObject(i), name);
                games.add(gameInfo);
            }
        }catch (Exception e){
            //空的游戏分类
        }
    }
}

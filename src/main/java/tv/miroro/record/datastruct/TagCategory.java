package tv.miroro.record.datastruct;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A category of game tags in the live setting's tag panel, read from the same reply as
 * GameCategory ("categoryId", "categoryName", "games").
 */
public class TagCategory {
    public long id = 0;
    public String name = null;
    public ArrayList<GameTag> tags = null;

    public TagCategory() {
    }

    public TagCategory(JSONObject object) {
        tags = new ArrayList<GameTag>();
        if (object == null) {
            return;
        }
        id = object.optLong("categoryId");
        name = object.optString("categoryName");
        JSONArray games = object.optJSONArray("games");
        for (int i = 0; games != null && i < games.length(); i++) {
            JSONObject game = games.optJSONObject(i);
            GameTag tag = new GameTag(game);
            tag.gameId = game.optString("gameId", String.valueOf(tag.id));
            tag.tagId = tag.id;
            tag.singleGame = game.optBoolean("singleGame");
            tags.add(tag);
        }
    }
}

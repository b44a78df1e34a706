/*
 * Parses a JSON text holding a page of chat messages into a breakpoint string and a list with one
 * ChatMessage per element of "items".
 */
package tv.miroro.record.datastruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.utils.LogUtils;

public class ChatRoomMsgList {
    public String breakpoint = null;
    public ArrayList<ChatMessage> items = null;
    public ChatExtraInfo extra = null;

    public ChatRoomMsgList(String msg) {

        // The list is created before parsing, so items is never null, even when the text is not
        // valid JSON.
        items = new ArrayList<ChatMessage>();

        try {
            JSONObject objValue = new JSONObject(msg);
            // getString throws when breakpoint is missing, which skips all items; an entry that
            // fails mid-loop keeps the ones already added.
            breakpoint = objValue.getString("breakpoint");
            if (objValue.has("items")) {
                JSONArray array = objValue.getJSONArray("items");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ChatMessage chatMessage = new ChatMessage(obj);
                        items.add(chatMessage);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("ChatRoomMsg", "msg == " + e);
        }
    }
}

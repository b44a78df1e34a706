/*
 * Parses one page of chat-room messages from a JSON string into a paging cursor and a list of
 * UserMsgInfo entries, one per element of the items array.
 */
package tv.miroro.record.datastruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.utils.LogUtils;

public class ChatRoomMsg
{
    public String breakpoint = null;
    public ArrayList<UserMsgInfo> items = null;
    public BgItemInfo background = null;
    /**
     * items is created before parsing, so it is non-null even when the string fails to parse. A
     * missing breakpoint key throws before items are read, which leaves an empty list. A failure
     * partway through the array keeps the entries added so far. Every exception is logged and
     * swallowed.
     */
    public ChatRoomMsg(String mstring)
    {
        items = new ArrayList<UserMsgInfo>();       
        try
        {
            JSONObject obj = new JSONObject(mstring);
            breakpoint = obj.getString("breakpoint");
            if (obj.has("items"))
            {
                JSONArray Jarray = obj.getJSONArray("items");
                if (null != Jarray)
                {
                    for (int i=0; i<Jarray.length(); i++)
                    {
                        JSONObject user = Jarray.getJSONObject(i);
                        items.add(new UserMsgInfo(user));
                    }
                }
            }
        } catch (Exception e)
        {
            LogUtils.error("ChatRoomMsg", "msg == " + e);
        }
    }
}

package tv.miroro.record.datastruct;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.toolkit.span.SpanItem;

/**
 * One line of a room's chat: a message (type 1), a gift (2), a system notice (-3, with code and
 * subType), a mic-room gift (-2) and so on. content holds the server's rich text; nameSpans and
 * contentSpans the pieces built on the device; user the sender as the live room knows him.
 */
public class DanmuItem {
    public int type;
    public int subType;
    public int code;
    public String title;
    public String text;
    public String content;
    public long uid;
    public long roomId;
    public String userName;
    public String nickname;
    public String avatar;
    public ArrayList<SpanItem> nameSpans;
    public ArrayList<SpanItem> contentSpans;
    /** The badge icon urls shown before the sender's name. */
    public List<String> names;
    public User user;

    /** The sender: role 1 is a viewer, the others the room's own staff. */
    public static class User {
        public long uid;
        public String nickname;
        public String avatar;
        public int role;
    }
}

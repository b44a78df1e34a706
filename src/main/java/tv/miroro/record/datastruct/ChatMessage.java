/*
 * Builds one chat message from a JSON object by reading the message fields, the sender fields and
 * an optional metaInfo object. The raw content and nickname go through SegmentParser, and the
 * joined segment text becomes the content and nickname strings. Parsing errors are caught and
 * logged, so a failed build leaves a partly filled object rather than throwing. ChatRoomMsgList
 * creates one of these for each entry of its items array.
 */
package tv.miroro.record.datastruct;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.record.utils.LogUtils;
import tv.miroro.zues.toolkit.richtext.MessageSegment;
import tv.miroro.zues.toolkit.richtext.SegmentParser;

public class ChatMessage {
    public static final String TAG = ChatMessage.class.getSimpleName();
    /**
     * The String form of 3, unlike the int type field.
     */
    public static final String DEFAULT_TYPE = String.valueOf(3);

    public long uid;
    public String avatar;
    public String gender = null;
    public String nickname;
    public long roomId;
    public long id;
    public String content;
    /**
     * Rich-text pieces from SegmentParser; nickname and content hold their joined text.
     */
    public ArrayList<MessageSegment> nicknameSegments;
    public ArrayList<MessageSegment> contentSegments;
    public int type;
    public int recOnly;
    public MetaInfo metaInfo;
    public long createdTime;

    public ChatMessage() {
    }

    /**
     * Most fields use opt methods, so missing ones become 0 or an empty string, and so do the
     * sender fields when the "user" object is missing.
     */
    public ChatMessage(JSONObject objValue) {
        // The steps run in order, so an exception part way through keeps every field set before it
        // and leaves the rest at their defaults.
        try {
            id = objValue.optLong("id");
            roomId = objValue.optLong("roomId");
            String originContent = objValue.optString("content");
            contentSegments = SegmentParser.parse(originContent);
            type = objValue.optInt("type");
            recOnly = objValue.optInt("recOnly");
            createdTime = objValue.optLong("createdTime");

            JSONObject user = objValue.optJSONObject("user");
            // A missing or non-object user becomes an empty object, so the reads below still run
            // and give 0 or "".
            if (user == null) {
                user = new JSONObject();
            }
            uid = user.optLong("uid");
            String originNickname = user.optString("nickname");
            nicknameSegments = SegmentParser.parse(originNickname);
            avatar = user.optString("avatar");
            // Like the other user fields, gender is optional.
            gender = user.optString("gender");

            // metaInfo stays null when the message carries no metaInfo object.
            JSONObject meta = objValue.optJSONObject("metaInfo");
            if (meta != null) {
                metaInfo = new MetaInfo(meta);
            }
            // With no segments the raw string is used; otherwise the segment texts are joined,
            // e.g. segments "Hi " and "there" give content "Hi there".
            if (contentSegments == null || contentSegments.isEmpty()) {
                content = originContent;
            } else {
                StringBuffer sb = new StringBuffer();
                for (MessageSegment segment : contentSegments) {
                    sb.append(segment.text);
                }
                content = sb.toString();
            }
            // The nickname follows the same rule, falling back to the raw nickname when parsing
            // yields no segments.
            if (nicknameSegments == null || nicknameSegments.isEmpty()) {
                nickname = originNickname;
            } else {
                StringBuffer sb = new StringBuffer();
                for (MessageSegment segment : nicknameSegments) {
                    sb.append(segment.text);
                }
                nickname = sb.toString();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "user info == " + e);
        }
    }


    /**
     * Inner (non-static) class, so it is created from a ChatMessage instance, as the constructor
     * above does.
     */
    public class MetaInfo {
        public int level;
        public int giftId;
        public String giftName;
        public String giftIcon;
        public int giftPoint;
        public int tips;
        public int barrageStyle;
        public int combo;

        /**
         * Gift fields are read only when a "gift" object is present and otherwise stay 0 or null;
         * combo comes from the "ucombo" key.
         */
        public MetaInfo(JSONObject meta) {
            if (meta != null) {
                JSONObject gift = meta.optJSONObject("gift");
                if (gift != null) {
                    giftId = gift.optInt("id");
                    giftName = gift.optString("name");
                    giftIcon = gift.optString("icon");
                    giftPoint = gift.optInt("point");
                }
                tips = meta.optInt("tips");
                barrageStyle = meta.optInt("barrageStyle");
                combo = meta.optInt("ucombo");
            }
        }
    }
}

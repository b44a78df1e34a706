/*
 * Parses one chat message from JSON: message metadata, the sender from a nested user object, and
 * gift and display details from a nested metaInfo object. Message and nickname text are parsed
 * into RichText segments. The plain content and nickname strings are then built by joining each
 * segment's content in order. MetaInfo is a non-static inner class, so it is constructed within an
 * enclosing UserMsgInfo.
 */
package tv.miroro.record.datastruct;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.record.utils.LogUtils;

public class UserMsgInfo
{
    public static final String TAG = UserMsgInfo.class.getSimpleName();
    /**
     * String forms of type codes 3 for gift and 4 for system messages. The type field itself is an
     * int.
     */
    public static final String MSG_TYPE_GIFT = String.valueOf(3);
    public static final String MSG_TYPE_SYSTEM = String.valueOf(4);
    
    public long id;
    public long roomId;
    public ArrayList<RichText> contentSegments;
    public String content;
    public int type;
    public int recOnly;
    public long createdTime;
    
    public long uid;
    public ArrayList<RichText> nicknameSegments;
    public String nickname;
    public String avatar;
    public String gender = null;
    
    public MetaInfo metaInfo;
    
    public UserMsgInfo()
    {
        
    }
    
    /**
     * Any exception stops parsing. A missing user object leaves the sender fields unset, and a
     * missing gender key leaves gender null. Fields read before the failure are kept.
     */
    public UserMsgInfo(JSONObject obj)
    {
        try
        {
            id = obj.optLong("id");
            roomId = obj.optLong("roomId");
            // optString yields an empty string for a missing key, so parse always receives a
            // non-null string.
            contentSegments = RichText.parse(obj.optString("content"));
            type = obj.optInt("type");
            recOnly = obj.optInt("recOnly");
            createdTime = obj.optLong("createdTime");
            JSONObject userObj = obj.optJSONObject("user");
            if (null != userObj)
            {
                uid = userObj.optLong("uid");
                nicknameSegments = RichText.parse(userObj.optString("nickname"));
                avatar = userObj.optString("avatar");
                // Gender stays null when the key is absent.
                gender = userObj.optString("gender", null);
            }
            
            // metaInfo stays null when the message has no metaInfo object.
            JSONObject metaInfoObj = obj.optJSONObject("metaInfo");
            if (null != metaInfoObj)
            {
                metaInfo = new MetaInfo(metaInfoObj);
            }
            
            // Joins segment text in order. For example, segments "hi " and "there" give "hi
            // there". If parse returned null, content stays null.
            if (null != contentSegments)
            {
                StringBuffer sb = new StringBuffer();
                for (RichText text : contentSegments)
                {
                    sb.append(text.content);
                }
                content = sb.toString();
            }
            
            // nicknameSegments is set only when a user object exists, so without one nickname
            // stays null.
            if (null != nicknameSegments)
            {
                StringBuffer sb = new StringBuffer();
                for (RichText text : nicknameSegments)
                {
                    sb.append(text.content);
                }
                nickname = sb.toString();
            }
        }
        catch(Exception e)
        {
            LogUtils.error(TAG, "user info == " + e);
        }
    }
    
    public class MetaInfo
    {
        public int giftCount;
        public int giftId;
        public String giftName;
        public String giftIcon;
        public int giftPoint;
        
        public int tips;
        public int barrageStyle;
        
        /**
         * A null object leaves every field at its default. Gift fields come only from a nested
         * gift object. tips and barrageStyle are read from the top level and default to 0 when
         * absent. giftCount is not read here.
         */
        public MetaInfo(JSONObject object)
        {
            if (null != object)
            {
                JSONObject giftObj = object.optJSONObject("gift");
                if (null != giftObj)
                {
                    giftId = giftObj.optInt("id");
                    giftName = giftObj.optString("name");
                    giftIcon = giftObj.optString("icon");
                    giftPoint = giftObj.optInt("point");
                }
                
                tips = object.optInt("tips");
                barrageStyle = object.optInt("barrageStyle");
            }
        }
    }

}

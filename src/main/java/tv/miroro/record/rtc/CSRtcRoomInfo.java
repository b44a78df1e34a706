/*
 * Holds the state of one live room: its ID, name, counts, access settings, owner, game and zone,
 * plus share, gift and group data. Instances travel between Android components as Parcelables, but
 * only the first ten fields are written, so share, gift and group data do not survive the trip.
 * copy builds a field-by-field duplicate that shares the nested objects, and reset puts every
 * field back to its initial value so one instance can stand for "no room" again.
 */
package tv.miroro.record.rtc;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import tv.miroro.record.AccountManager;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.datastruct.ShareInfo2;

/**
 * CH房间信息
 *
 */
public class CSRtcRoomInfo implements Parcelable {
    /**
     * Lets Android rebuild instances from a Parcel through the protected Parcel constructor and
     * allocate typed arrays of them.
     */
    public static final Creator<CSRtcRoomInfo> CREATOR = new Creator<CSRtcRoomInfo>() {
        @Override
        public CSRtcRoomInfo createFromParcel(Parcel in) {
            return new CSRtcRoomInfo(in);
        }

        @Override
        public CSRtcRoomInfo[] newArray(int size) {
            return new CSRtcRoomInfo[size];
        }
    };
    /**
     * CH房间ID
     */
    public long roomId = -1;
    /**
     * 房间名
     */
    public String name;
    /**
     * 在线人数
     */
    public int onlineCount;
    /**
     * 房间最大容量
     */
    public int capacity;
    /**
     * 房间密码
     */
    public String password;
    /**
     * Defaults to true; it is parceled as a single byte, 1 for true and 0 for false.
     */
    public boolean isPublic = true;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 房主信息
     */
    public CSRtcUserInfo admin;
    /**
     * 当前所属游戏区
     */
    public CSRtcGameZone gameZone;
    /**
     * 当前直播的游戏
     */
    public CSRtcGame game;
    /**
     * 直播分享信息
     */
    public ShareInfo2 shareInfo;

    /**
     * Not written to a Parcel; reset sets it to null and copy hands the same SparseArray to the
     * new instance.
     */
    public SparseArray<GiftInfo> giftList;
    /**
     * QQ群组信息
     */
    public CSRtcQQGroup qqGroup;

    /**
     * Reads values in exactly the order writeToParcel writes them, so a field added to one method
     * must go at the same position in the other. shareInfo, giftList and qqGroup are never read
     * and stay null in the rebuilt instance.
     */
    protected CSRtcRoomInfo(Parcel in) {
        roomId = in.readLong();
        name = in.readString();
        onlineCount = in.readInt();
        capacity = in.readInt();
        password = in.readString();
        isPublic = in.readByte() != 0;
        createTime = in.readLong();
        admin = in.readParcelable(CSRtcUserInfo.class.getClassLoader());
        gameZone = in.readParcelable(CSRtcGameZone.class.getClassLoader());
        game = in.readParcelable(CSRtcGame.class.getClassLoader());
    }

    /**
     * Keeps the field initializers as they are: roomId is -1, isPublic is true and everything else
     * is zero or null, the same state reset restores.
     */
    public CSRtcRoomInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Delegates to copy and never calls super.clone, so the duplicate is built field by field.
        return copy();
    }

    /**
     * Copies all thirteen fields by plain assignment. admin, game, gameZone, shareInfo, giftList
     * and qqGroup are shared, so a change to one of them is seen by both instances, for example
     * setGameName on a room whose game is already set.
     */
    protected CSRtcRoomInfo copy() {
        CSRtcRoomInfo roomInfo = new CSRtcRoomInfo();
        roomInfo.roomId = roomId;
        roomInfo.name = name;
        roomInfo.onlineCount = onlineCount;
        roomInfo.capacity = capacity;
        roomInfo.password = password;
        roomInfo.game = game;
        roomInfo.isPublic = isPublic;
        roomInfo.createTime = createTime;
        roomInfo.admin = admin;
        roomInfo.qqGroup = qqGroup;
        roomInfo.gameZone = gameZone;
        roomInfo.shareInfo = shareInfo;
        roomInfo.giftList = giftList;
        return roomInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is roomId, name, onlineCount, capacity, password, isPublic as a byte,
        // createTime, then admin, gameZone and game as nested Parcelables; the Parcel constructor
        // depends on this order.
        dest.writeLong(roomId);
        dest.writeString(name);
        dest.writeInt(onlineCount);
        dest.writeInt(capacity);
        dest.writeString(password);
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeLong(createTime);
        dest.writeParcelable(admin, flags);
        dest.writeParcelable(gameZone, flags);
        dest.writeParcelable(game, flags);
    }

    public long getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getCapacity() {
        return capacity;
    }

    public CSRtcUserInfo getAdmin() {
        return admin;
    }

    public CSRtcGame getGame() {
        return game;
    }

    public ShareInfo2 getShareInfo() {
        // Prefers the share info of the account returned by AccountManager and falls back to this
        // room's own shareInfo only when no account comes back.
        AccountManager manager = AccountManager.getInstance();
        Account account = manager.getAccount((String) null);
        if (account != null) {
            return account.getShareInfo();
        }
        return shareInfo;
    }


    public String getGameName() {
        return game != null ? game.name : null;
    }

    public void setGameName(String gameName) {
        // Creates an empty CSRtcGame on first use so a name can be set before any game was
        // assigned; getGameName returns null until then.
        if (game == null) {
            game = new CSRtcGame();
        }
        game.name = gameName;
    }

    public CSRtcGameZone getGameZone() {
        return gameZone;
    }

    public void setGameZone(CSRtcGameZone gameZone) {
        this.gameZone = gameZone;
    }

    /**
     * Back to the state of a new instance: no room.
     */
    public void reset() {
        // Values must match the field initializers: roomId goes back to -1 and isPublic back to
        // true, not to the type defaults.
        roomId = -1;
        name = null;
        onlineCount = 0;
        capacity = 0;
        password = null;
        isPublic = true;
        createTime = 0;
        admin = null;
        gameZone = null;
        game = null;
        shareInfo = null;
        giftList = null;
        qqGroup = null;
    }

    public CSRtcQQGroup getQqGroup() {
        return qqGroup;
    }

    @Override
    public String toString() {
        // Builds JSON-like text in which numbers and isPublic are always written, while each
        // string or object field is skipped when null. For a fresh instance the result is
        // {"roomId":-1,"onlineCount":0,"capacity":0,"isPublic":true,"createTime":0}. Nested
        // objects are appended through their own toString.
        StringBuilder builder = new StringBuilder("{");
        builder.append("\"roomId\":").append(roomId).append("");
        if (name != null) {
            builder.append(",\"name\":\"").append(name).append("\"");
        }
        builder.append(",\"onlineCount\":").append(onlineCount).append("");
        builder.append(",\"capacity\":").append(capacity).append("");
        if (password != null) {
            builder.append(",\"password\":\"").append(password).append("\"");
        }
        builder.append(",\"isPublic\":").append(isPublic).append("");
        builder.append(",\"createTime\":").append(createTime).append("");
        if (admin != null) {
            builder.append(",\"admin\":").append(admin).append("");
        }
        if (gameZone != null) {
            builder.append(",\"gameZone\":").append(gameZone).append("");
        }
        if (game != null) {
            builder.append(",\"game\":").append(game).append("");
        }
        if (shareInfo != null) {
            builder.append(",\"shareInfo\":").append(shareInfo).append("");
        }
        if (giftList != null) {
            builder.append(",\"giftList\":").append(giftList).append("");
        }
        if (qqGroup != null) {
            builder.append(",\"qqGroup\":").append(qqGroup).append("");
        }
        builder.append('}');
        String retVal = builder.toString();
        // Values are printed as they are.
        return retVal;
    }
}

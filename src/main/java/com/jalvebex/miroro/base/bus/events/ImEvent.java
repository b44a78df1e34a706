package com.jalvebex.miroro.base.bus.events;

import android.os.Parcel;
import android.os.Parcelable;

/** Opens the IM entrance at a page or chat; handed to IMEntranceActivity as the "imevent" extra. */
public class ImEvent implements Parcelable {
    public int entryType;
    public int action;
    public int type;
    public int mode;
    public int chatType;
    public int sessionType;
    public int targetType;
    public String userId;
    public String userName;
    public String userAvatar;
    public String targetId;
    public String name;
    public String avatar;
    public String uid;
    public String nickname;
    public String groupId;
    public String sessionId;

    public ImEvent() {
    }

    protected ImEvent(Parcel in) {
        entryType = in.readInt();
        action = in.readInt();
        type = in.readInt();
        mode = in.readInt();
        chatType = in.readInt();
        sessionType = in.readInt();
        targetType = in.readInt();
        userId = in.readString();
        userName = in.readString();
        userAvatar = in.readString();
        targetId = in.readString();
        name = in.readString();
        avatar = in.readString();
        uid = in.readString();
        nickname = in.readString();
        groupId = in.readString();
        sessionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(entryType);
        dest.writeInt(action);
        dest.writeInt(type);
        dest.writeInt(mode);
        dest.writeInt(chatType);
        dest.writeInt(sessionType);
        dest.writeInt(targetType);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userAvatar);
        dest.writeString(targetId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(groupId);
        dest.writeString(sessionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImEvent> CREATOR = new Creator<ImEvent>() {
        @Override
        public ImEvent createFromParcel(Parcel in) {
            return new ImEvent(in);
        }

        @Override
        public ImEvent[] newArray(int size) {
            return new ImEvent[size];
        }
    };
}

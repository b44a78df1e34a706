package tv.miroro.athena.model.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the IM entrance to open (action 1) or close (action 2) a page of the given type:
 * a conversation list (group: its key) or a chat (group, and targetId/targetName/targetAvatar of
 * the other party; targetType 1 a group chat). Passed in the intent extra "imevent".
 */
public class IMEvent implements Parcelable {
    public int action;
    public int type;
    public String group;
    public String targetId;
    public String targetName;
    public String targetAvatar;
    public int targetType;
    public int chatType;
    public int backCode;

    public IMEvent() {
    }

    protected IMEvent(Parcel in) {
        action = in.readInt();
        type = in.readInt();
        group = in.readString();
        targetId = in.readString();
        targetName = in.readString();
        targetAvatar = in.readString();
        targetType = in.readInt();
        chatType = in.readInt();
        backCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        dest.writeInt(type);
        dest.writeString(group);
        dest.writeString(targetId);
        dest.writeString(targetName);
        dest.writeString(targetAvatar);
        dest.writeInt(targetType);
        dest.writeInt(chatType);
        dest.writeInt(backCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IMEvent> CREATOR = new Creator<IMEvent>() {
        @Override
        public IMEvent createFromParcel(Parcel in) {
            return new IMEvent(in);
        }

        @Override
        public IMEvent[] newArray(int size) {
            return new IMEvent[size];
        }
    };
}

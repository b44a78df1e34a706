package tv.miroro.athena.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in IM user (or a player of a game invitation): id, name, avatar, gender and
 * signature.
 */
public class IMUserInfo implements Parcelable {
    public String uid;
    public String nickname;
    public String avatar;
    public String gender;
    public String autograph;

    public IMUserInfo() {
    }

    protected IMUserInfo(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        gender = in.readString();
        autograph = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(gender);
        dest.writeString(autograph);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IMUserInfo> CREATOR = new Creator<IMUserInfo>() {
        @Override
        public IMUserInfo createFromParcel(Parcel in) {
            return new IMUserInfo(in);
        }

        @Override
        public IMUserInfo[] newArray(int size) {
            return new IMUserInfo[size];
        }
    };
}

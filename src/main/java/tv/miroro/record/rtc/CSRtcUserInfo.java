/*
 * Holds one room user's profile and can be sent through an Android Parcel. writeToParcel flattens
 * the fields, and CREATOR rebuilds them through the protected Parcel constructor. The fields are
 * package-private, and subscriber is the only one with a public setter.
 */
package tv.miroro.record.rtc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 */
public class CSRtcUserInfo implements Parcelable {
    long uid;
    String nickName;
    String avatar;
    String gender;
    String signature;
    int professional;
    long rankPoint;
    int subscriber;

    public CSRtcUserInfo() {
    }

    /**
     * Reads in the exact order writeToParcel writes: long, four strings, int, long, int.
     * Reordering either side would shift every later field into the wrong one.
     */
    protected CSRtcUserInfo(Parcel in) {
        uid = in.readLong();
        nickName = in.readString();
        avatar = in.readString();
        gender = in.readString();
        signature = in.readString();
        professional = in.readInt();
        rankPoint = in.readLong();
        subscriber = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeLong(uid);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeString(gender);
        dest.writeString(signature);
        dest.writeInt(professional);
        dest.writeLong(rankPoint);
        dest.writeInt(subscriber);
    }

    @Override
    public int describeContents() {
        // Zero means the flattened content holds no file descriptors.
        return 0;
    }

    /**
     * Parcel looks up this public static final field by the name CREATOR when unmarshalling, so it
     * must keep that name.
     */
    public static final Creator<CSRtcUserInfo> CREATOR = new Creator<CSRtcUserInfo>() {

        // Helper that createFromParcel delegates to.
        public CSRtcUserInfo createUserInfo(Parcel in) {
            return new CSRtcUserInfo(in);
        }

        // Helper that newArray delegates to.
        public CSRtcUserInfo[] createUserInfoArray(int size) {
            return new CSRtcUserInfo[size];
        }

        @Override
        public CSRtcUserInfo createFromParcel(Parcel in) {
            return createUserInfo(in);
        }

        @Override
        public CSRtcUserInfo[] newArray(int size) {
            // Returns an array of the given size whose elements are all null.
            return createUserInfoArray(size);
        }
    };

    /**
     * 获取用户UID
     * @return uid
     */
    public long getUid() {
        return uid;
    }

    /**
     * 获取用户昵称
     *  @return nickName
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * 获取用户头像
     *  @return avatar
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * 获取用户性别
     * @return gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * 获取用户关注属性
     * @return subscriber
     */
    public int getSubscriber() {
        return subscriber;
    }

    /**
     * 设置用户关注属性
     * @param subscriber
     */
    public void setSubscriber(int subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public String toString() {
        // Puts nickName, signature and professional in single quotes but leaves avatar and gender
        // unquoted. A null string prints as null.
        return "CSRtcUserInfo{" +
                "uid=" + uid +
                ", nickName='" + nickName + '\'' +
                ", avatar=" + avatar +
                ", gender=" + gender +
                ", signature='" + signature + '\'' +
                ", professional='" + professional + '\'' +
                ", rankPoint=" + rankPoint +
                ", subscriber=" + subscriber +
                '}';
    }
}

package tv.miroro.hades.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享内容：标题、正文、缩略图，以及被分享对象的类型和id
 */
public class ShareInfo implements Parcelable {
    public String mTitle;
    public String mContent;
    public String mThumbnail;
    public String mTargetKey;
    public String mShareType;
    public boolean portrait;

    public ShareInfo() {
    }

    protected ShareInfo(Parcel in) {
        mTitle = in.readString();
        mContent = in.readString();
        mThumbnail = in.readString();
        mTargetKey = in.readString();
        mShareType = in.readString();
        portrait = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeString(mThumbnail);
        dest.writeString(mTargetKey);
        dest.writeString(mShareType);
        dest.writeByte((byte) (portrait ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}

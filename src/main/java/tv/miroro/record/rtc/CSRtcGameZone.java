package tv.miroro.record.rtc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 房间所属的游戏区
 */
public class CSRtcGameZone implements Parcelable {
    public int id;
    public int gameId;
    public String name;
    public String categoryName;
    public String poster;
    public String icon;
    public String detailUrl;
    public String size;
    public String packageName;
    public String downloadUrl;

    public CSRtcGameZone() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    protected CSRtcGameZone(Parcel in) {
        id = in.readInt();
        gameId = in.readInt();
        name = in.readString();
        categoryName = in.readString();
        poster = in.readString();
        icon = in.readString();
        detailUrl = in.readString();
        size = in.readString();
        packageName = in.readString();
        downloadUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(gameId);
        dest.writeString(name);
        dest.writeString(categoryName);
        dest.writeString(poster);
        dest.writeString(icon);
        dest.writeString(detailUrl);
        dest.writeString(size);
        dest.writeString(packageName);
        dest.writeString(downloadUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CSRtcGameZone> CREATOR = new Creator<CSRtcGameZone>() {
        @Override
        public CSRtcGameZone createFromParcel(Parcel in) {
            return new CSRtcGameZone(in);
        }

        @Override
        public CSRtcGameZone[] newArray(int size) {
            return new CSRtcGameZone[size];
        }
    };
}

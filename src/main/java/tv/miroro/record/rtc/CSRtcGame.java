package tv.miroro.record.rtc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 房间当前的游戏
 */
public class CSRtcGame implements Parcelable {
    public int id;
    public int gameId;
    public String name;
    public String url;
    /**
     * 1: H5游戏, 2: QQ游戏
     */
    public int type;
    public int subType;
    public int orientation;
    public int micMode;
    public int micControl;
    public int enabled;
    public int qqGroupRequired;

    public CSRtcGame() {
    }

    protected CSRtcGame(Parcel in) {
        id = in.readInt();
        gameId = in.readInt();
        name = in.readString();
        url = in.readString();
        type = in.readInt();
        subType = in.readInt();
        orientation = in.readInt();
        micMode = in.readInt();
        micControl = in.readInt();
        enabled = in.readInt();
        qqGroupRequired = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(gameId);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(type);
        dest.writeInt(subType);
        dest.writeInt(orientation);
        dest.writeInt(micMode);
        dest.writeInt(micControl);
        dest.writeInt(enabled);
        dest.writeInt(qqGroupRequired);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CSRtcGame> CREATOR = new Creator<CSRtcGame>() {
        @Override
        public CSRtcGame createFromParcel(Parcel in) {
            return new CSRtcGame(in);
        }

        @Override
        public CSRtcGame[] newArray(int size) {
            return new CSRtcGame[size];
        }
    };
}

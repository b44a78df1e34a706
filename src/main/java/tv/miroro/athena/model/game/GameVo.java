package tv.miroro.athena.model.game;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game mode that can be offered in a chat invitation: the game, its mode and the mode's name
 * and icon.
 */
public class GameVo implements Parcelable {

    public String gameId;
    public String mode;
    public String modeName;
    public String icon;

    public GameVo() {
    }

    protected GameVo(Parcel in) {
        gameId = in.readString();
        mode = in.readString();
        modeName = in.readString();
        icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameId);
        dest.writeString(mode);
        dest.writeString(modeName);
        dest.writeString(icon);
    }

    public static final Creator<GameVo> CREATOR = new Creator<GameVo>() {
        @Override
        public GameVo createFromParcel(Parcel in) {
            return new GameVo(in);
        }

        @Override
        public GameVo[] newArray(int size) {
            return new GameVo[size];
        }
    };
}

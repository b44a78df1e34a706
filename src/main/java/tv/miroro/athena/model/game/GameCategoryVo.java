/*
 * Holds one game category (its name, score, description and the games in it) and writes it into an
 * Android Parcel so it can travel inside GameInfo between components. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them: name, games, score, desc.
 */
package tv.miroro.athena.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Info of each category of a game.
 */
public class GameCategoryVo implements Parcelable {

    public String name;
    public final ArrayList<GameVo> games;
    public String score;
    public String desc;

    public GameCategoryVo() {
        // Starts as an empty list rather than null, so parsers can add games to it directly.
        games = new ArrayList<>();
    }

    protected GameCategoryVo(Parcel in) {
        name = in.readString();
        games = in.createTypedArrayList(GameVo.CREATOR);
        score = in.readString();
        desc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(games);
        dest.writeString(score);
        dest.writeString(desc);
    }

    public static final Creator<GameCategoryVo> CREATOR = new Creator<GameCategoryVo>() {
        @Override
        public GameCategoryVo createFromParcel(Parcel in) {
            return new GameCategoryVo(in);
        }

        @Override
        public GameCategoryVo[] newArray(int size) {
            return new GameCategoryVo[size];
        }
    };
}

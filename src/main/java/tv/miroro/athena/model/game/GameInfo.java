/*
 * Carries a two-player game match-up (the left and right users plus the game categories offered)
 * and moves it through an Android Parcel. IMBeanFactory.parseGameInfo fills a default instance
 * from JSON, so the no-argument constructor creates empty users and an empty list for the parser
 * to write into.
 */
package tv.miroro.athena.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tv.miroro.athena.model.user.IMUserInfo;

/**
 * Game Info
 * 游戏PK信息类。
 */
public class GameInfo implements Parcelable {

    public final IMUserInfo leftUser;
    public final IMUserInfo rightUser;
    public final ArrayList<GameCategoryVo> categories;

    public GameInfo() {
        leftUser = new IMUserInfo();
        rightUser = new IMUserInfo();
        categories = new ArrayList<>();
    }

    protected GameInfo(Parcel in) {
        // Each user is read with IMUserInfo's class loader, in the same left-then-right order that
        // writeToParcel uses.
        leftUser = in.readParcelable(IMUserInfo.class.getClassLoader());
        rightUser = in.readParcelable(IMUserInfo.class.getClassLoader());
        categories = in.createTypedArrayList(GameCategoryVo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(leftUser, flags);
        dest.writeParcelable(rightUser, flags);
        dest.writeTypedList(categories);
    }

    public static final Creator<GameInfo> CREATOR = new Creator<GameInfo>() {
        @Override
        public GameInfo createFromParcel(Parcel in) {
            return new GameInfo(in);
        }

        @Override
        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };
}

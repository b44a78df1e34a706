package tv.miroro.play.data.event;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the play IM entrance to show (action 1) or close (action 2) a page; page -1 is the topmost
 * one. context is the activity the event is meant for and is not parcelled.
 */
public class PageEvent implements Parcelable {
    public transient Context context;
    public int page;
    public int action = 1;
    public String toUid;
    public String toNickName;
    public String toImage;

    public PageEvent() {
    }

    protected PageEvent(Parcel in) {
        page = in.readInt();
        action = in.readInt();
        toUid = in.readString();
        toNickName = in.readString();
        toImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(action);
        dest.writeString(toUid);
        dest.writeString(toNickName);
        dest.writeString(toImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PageEvent> CREATOR = new Creator<PageEvent>() {
        @Override
        public PageEvent createFromParcel(Parcel in) {
            return new PageEvent(in);
        }

        @Override
        public PageEvent[] newArray(int size) {
            return new PageEvent[size];
        }
    };
}

/*
 * Gift record passed between Android components as a Parcelable. The Parcel constructor reads the
 * fields in the order writeToParcel writes them, and CREATOR rebuilds instances and arrays from a
 * Parcel. toString covers every field except count.
 */
package tv.miroro.record.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Gift info.
 */
public class GiftInfo implements Parcelable {
    public int id;
    public String name;
    public String desc;
    public String iconUrl;
    public int point;
    /** How many of the gift a user got, as the server wrote it. */
    public String count;

    public GiftInfo() {

    }

    @Override
    public String toString() {
        return "id: " + id + " gift name: " + name + " gift desc: " + desc + " gift icon url: " + iconUrl + " gift point: " + point;
    }

    // /////////////////////////////////////////////////////////////////////
    // Interface Parcelable
    // /////////////////////////////////////////////////////////////////////
    protected GiftInfo(Parcel in) {
        // Reads must follow writeToParcel's order exactly; any mismatch shifts values into the
        // wrong fields.
        id = in.readInt();
        name = in.readString();
        desc = in.readString();
        iconUrl = in.readString();
        point = in.readInt();
        count = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild GiftInfo objects and arrays from a
     * Parcel.
     */
    public static final Creator<GiftInfo> CREATOR = new Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel in) {
            return new GiftInfo(in);
        }

        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: id, name, desc, iconUrl, point, count.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(iconUrl);
        dest.writeInt(point);
        dest.writeString(count);
    }
}

/*
 * Carries one present entry with a name, count, description and avatar URL or resource id. It is
 * written to and read from a Parcel and printed by toString as key and value text.
 */
package tv.miroro.record.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MicLivePresentVo implements Parcelable {

    public static final Creator<MicLivePresentVo> CREATOR = new Creator<MicLivePresentVo>() {

        @Override
        public MicLivePresentVo createFromParcel(Parcel in) {
            return new MicLivePresentVo(in);
        }

        @Override
        public MicLivePresentVo[] newArray(int size) {
            return new MicLivePresentVo[size];
        }
    };
    public int id;
    public String name;
    public int count;
    public String desc;
    public String avatorUrl;
    public int avatorResourceId;

    /**
     * Reads in exactly the order writeToParcel writes: int, String, int, String, String, int. Both
     * must change in step, or later values are read from the wrong slots.
     */
    protected MicLivePresentVo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        count = in.readInt();
        desc = in.readString();
        avatorUrl = in.readString();
        avatorResourceId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Quotes each non-null string, skips null ones, strips the last comma and removes every
     * occurrence of the text null. With id 3, count 2, avatorResourceId 0 and no strings, it gives
     * {"id":3,"count":2,"avatorResourceId":0}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"id\":").append(id).append(",");
        if (null != name) {
            sb.append("\"name\":").append("\"").append(name).append("\"").append(",");
        }
        sb.append("\"count\":").append(count).append(",");
        if (null != desc) {
            sb.append("\"desc\":").append("\"").append(desc).append("\"").append(",");
        }
        if (null != avatorUrl) {
            sb.append("\"avatorUrl\":").append("\"").append(avatorUrl).append("\"").append(",");
        }
        sb.append("\"avatorResourceId\":").append(avatorResourceId).append(",");
        // The avatorResourceId entry always ends in a comma, so that final comma is the one
        // removed.
        int index = sb.lastIndexOf(",");
        if (index > 0) {
            sb.deleteCharAt(index);
        }
        sb.append('}');
        return sb.toString().replace("null", "");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeString(desc);
        dest.writeString(avatorUrl);
        dest.writeInt(avatorResourceId);
    }
}

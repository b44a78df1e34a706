/*
 * Carries one live play entry with two play URLs and numeric settings. It is written to and read
 * from a Parcel and printed by toString as key and value text.
 */
package tv.miroro.record.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LivePlayItemVo implements Parcelable {

    public static final Creator<LivePlayItemVo> CREATOR = new Creator<LivePlayItemVo>() {
        @Override
        public LivePlayItemVo createFromParcel(Parcel in) {
            return new LivePlayItemVo(in);
        }

        @Override
        public LivePlayItemVo[] newArray(int size) {
            return new LivePlayItemVo[size];
        }
    };
    public String shdPlayUrl;
    public int protocol;
    public int effectiveTime;
    public String name;
    public int liveSourceId;
    public String sdPlayUrl;

    /**
     * Reads in exactly the order writeToParcel writes: String, int, int, String, int, String. A
     * new field must be added to both in the same position, or later values are read from the
     * wrong slots.
     */
    protected LivePlayItemVo(Parcel in) {
        shdPlayUrl = in.readString();
        protocol = in.readInt();
        effectiveTime = in.readInt();
        name = in.readString();
        liveSourceId = in.readInt();
        sdPlayUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Skips null strings, strips the last comma and removes every occurrence of the text null.
     * With only protocol 1, effectiveTime 0 and liveSourceId 5 set, it gives
     * {"protocol":1,"effectiveTime":0,"liveSourceId":5}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        if (null != shdPlayUrl) {
            sb.append("\"shdPlayUrl\":").append("\"").append(shdPlayUrl).append("\"").append(",");
        }
        sb.append("\"protocol\":").append(protocol).append(",");
        sb.append("\"effectiveTime\":").append(effectiveTime).append(",");
        if (null != name) {
            sb.append("\"name\":").append(name).append(",");
        }
        sb.append("\"liveSourceId\":").append(liveSourceId).append(",");
        if (null != sdPlayUrl) {
            sb.append("\"sdPlayUrl\":").append(sdPlayUrl).append(",");
        }
        // The liveSourceId entry always adds a comma, so one is always found and removed, even
        // when sdPlayUrl is null.
        int index = sb.lastIndexOf(",");
        if (index > 0) {
            sb.deleteCharAt(index);
        }
        sb.append('}');
        return sb.toString().replace("null","");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shdPlayUrl);
        dest.writeInt(protocol);
        dest.writeInt(effectiveTime);
        dest.writeString(name);
        dest.writeInt(liveSourceId);
        dest.writeString(sdPlayUrl);
    }
}

package tv.miroro.record.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The size of a page shown over the live room in landscape: its height in percent of the screen, its width in percent of its height.
 */
public class PageDisplayScaleLandVo implements Parcelable {

    public static final Creator<PageDisplayScaleLandVo> CREATOR = new Creator<PageDisplayScaleLandVo>() {
        @Override
        public PageDisplayScaleLandVo createFromParcel(Parcel in) {
            return new PageDisplayScaleLandVo(in);
        }

        @Override
        public PageDisplayScaleLandVo[] newArray(int size) {
            return new PageDisplayScaleLandVo[size];
        }
    };
    public int widthPercent;
    public int heightPercent;

    public PageDisplayScaleLandVo() {
    }

    protected PageDisplayScaleLandVo(Parcel in) {
        widthPercent = in.readInt();
        heightPercent = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(widthPercent);
        dest.writeInt(heightPercent);
    }
}

package tv.miroro.record.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The size of a page shown over the live room in portrait, in percent of the screen.
 */
public class PageDisplayScalePortraitVo implements Parcelable {

    public static final Creator<PageDisplayScalePortraitVo> CREATOR = new Creator<PageDisplayScalePortraitVo>() {
        @Override
        public PageDisplayScalePortraitVo createFromParcel(Parcel in) {
            return new PageDisplayScalePortraitVo(in);
        }

        @Override
        public PageDisplayScalePortraitVo[] newArray(int size) {
            return new PageDisplayScalePortraitVo[size];
        }
    };
    public int widthPercent;
    public int heightPercent;

    public PageDisplayScalePortraitVo() {
    }

    protected PageDisplayScalePortraitVo(Parcel in) {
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

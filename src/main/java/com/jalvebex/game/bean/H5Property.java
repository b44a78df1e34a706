package com.jalvebex.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** Size of a popup page in percent of the screen (width, height, or aspect). */
public class H5Property implements Parcelable {
    public int mWidth;
    public int mHeight;
    public int mAspectRadio;

    public H5Property() {
    }

    protected H5Property(Parcel in) {
        mWidth = in.readInt();
        mHeight = in.readInt();
        mAspectRadio = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mAspectRadio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<H5Property> CREATOR = new Creator<H5Property>() {
        @Override
        public H5Property createFromParcel(Parcel in) {
            return new H5Property(in);
        }

        @Override
        public H5Property[] newArray(int size) {
            return new H5Property[size];
        }
    };
}

package com.jalvebex.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A web page shown over a game, closed after mDuration seconds when above 0. */
public class PopWebviewInfo implements Parcelable {
    public String mUrl;
    public int mDuration;
    public H5Property mLandscape;
    public H5Property mPortrait;

    public PopWebviewInfo() {
    }

    protected PopWebviewInfo(Parcel in) {
        mUrl = in.readString();
        mDuration = in.readInt();
        mLandscape = in.readParcelable(H5Property.class.getClassLoader());
        mPortrait = in.readParcelable(H5Property.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeInt(mDuration);
        dest.writeParcelable(mLandscape, flags);
        dest.writeParcelable(mPortrait, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PopWebviewInfo> CREATOR = new Creator<PopWebviewInfo>() {
        @Override
        public PopWebviewInfo createFromParcel(Parcel in) {
            return new PopWebviewInfo(in);
        }

        @Override
        public PopWebviewInfo[] newArray(int size) {
            return new PopWebviewInfo[size];
        }
    };
}

package com.jalvebex.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A tab of the invite dialog; handed to it in a Bundle. */
public class TabBean implements Parcelable {
    public String name;

    public TabBean() {
    }

    protected TabBean(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TabBean> CREATOR = new Creator<TabBean>() {
        @Override
        public TabBean createFromParcel(Parcel in) {
            return new TabBean(in);
        }

        @Override
        public TabBean[] newArray(int size) {
            return new TabBean[size];
        }
    };
}

/*
 * Carries one page of Parcelable items together with paging state: a type, the total count, the
 * current position, a timestamp and a cursor string. hasMore compares position against total. The
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them. The item
 * list travels inside a Bundle under the key "bundle".
 */
package com.jalvebex.miroro.toolkit.tencent.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DataFlow<T extends Parcelable> implements Parcelable {
    private int type;
    private int total;
    private int position;
    private long timestamp;
    private String cursor = "";
    private ArrayList<T> items = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    /**
     * 判断是否还有下一页（即分次获取）
     */
    public boolean hasMore() {
        // With total 20, position 20 gives true and position 21 gives false; a total of 0 gives
        // false whatever the position.
        return (total > 0) && (position <= total);
    }

    protected DataFlow(Parcel in) {
        type = in.readInt();
        total = in.readInt();
        position = in.readInt();
        timestamp = in.readLong();
        cursor = in.readString();
        // The bundle is read with this class's loader, and getParcelableArrayList rebuilds the
        // items from the same key that writeToParcel used.
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        items = bundle.getParcelableArrayList("bundle");
    }

    public DataFlow () {}

    /**
     * CREATOR uses the raw DataFlow type, so the element type of the items is not checked when
     * reading.
     */
    public static final Creator<DataFlow> CREATOR = new Creator<DataFlow>() {
        @Override
        public DataFlow createFromParcel(Parcel in) {
            return new DataFlow<>(in);
        }

        @Override
        public DataFlow[] newArray(int size) {
            return new DataFlow[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeInt(type);
        dest.writeInt(total);
        dest.writeInt(position);
        dest.writeLong(timestamp);
        dest.writeString(cursor);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("bundle", items);
        dest.writeBundle(bundle);
    }
}

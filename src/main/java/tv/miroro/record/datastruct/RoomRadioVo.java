/*
 * Parcelable item for a radio-style choice. It holds a title, enabled and selected flags, a count,
 * an icon resource id and a Bundle of extra values. The put methods create the extras Bundle on
 * first use, and getExtra reads from it, returning null while none exist. The Parcel constructor
 * and writeToParcel must keep the same field order.
 */
package tv.miroro.record.datastruct;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RoomRadioVo implements Parcelable {
    private Bundle extras;
    private String title;
    private boolean enabled;
    private int count;
    private int iconRes;
    private boolean selected;

    public RoomRadioVo() {

    }

    protected RoomRadioVo(Parcel in) {
        // The class loader lets the Bundle unmarshal its values; booleans travel as bytes, 1 for
        // true and 0 for false.
        extras = in.readBundle(getClass().getClassLoader());
        title = in.readString();
        enabled = in.readByte() != 0;
        count = in.readInt();
        iconRes = in.readInt();
        selected = in.readByte() != 0;
    }

    public static final Creator<RoomRadioVo> CREATOR = new Creator<RoomRadioVo>() {
        @Override
        public RoomRadioVo createFromParcel(Parcel in) {
            return new RoomRadioVo(in);
        }

        @Override
        public RoomRadioVo[] newArray(int size) {
            return new RoomRadioVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is extras, title, enabled, count, iconRes, selected, and the constructor
        // above reads in the same order.
        dest.writeBundle(extras);
        dest.writeString(title);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(count);
        dest.writeInt(iconRes);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Returns null for a null or empty key, when there are no extras, or for a key not present;
     * values come back as Object, so callers cast to the type they put.
     */
    public Object getExtra(String key) {
        // extras is created lazily, so it may still be null here
        return TextUtils.isEmpty(key) || extras == null ? null : extras.get(key);
    }

    /**
     * Each put creates the Bundle on first use, so extras stays null for an item built without any
     * extra values.
     */
    public void putInt(String key, int value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(key, value);
    }

    public void putLong(String key, long value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putLong(key, value);
    }

    public void putBoolean(String key, boolean value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean(key, value);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Combines a group's basic info, a paged member list, share details and a status integer into one
 * Parcelable. Each nested object is written with writeParcelable and read back in the same order
 * with its own class's loader. The status int comes last.
 */
package com.jalvebex.miroro.toolkit.tencent.model;

import android.os.Parcel;
import android.os.Parcelable;

import tv.miroro.hades.model.ShareInfo;

public class QQGroupDetailInfo implements Parcelable{
    /**
     * Every field starts non-null, so on a new instance the getters return empty objects rather
     * than null until a setter or parcel read replaces them.
     */
    private QQGroupInfo groupInfo = new QQGroupInfo();
    private DataFlow<QQGroupUser> userFlow = new DataFlow<>();
    private ShareInfo shareInfo = new ShareInfo();
    private int status = 0;

    public QQGroupDetailInfo() {}

    /**
     * The reads must mirror writeToParcel: group info, then member flow, then share info, then
     * status.
     */
    protected QQGroupDetailInfo(Parcel in) {
        groupInfo = in.readParcelable(QQGroupInfo.class.getClassLoader());
        // DataFlow's CREATOR builds the flow, and DataFlow's own constructor unpacks the member
        // list from its bundle.
        userFlow = in.readParcelable(DataFlow.class.getClassLoader());
        shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
        status = in.readInt();
    }

    public QQGroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(QQGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public DataFlow<QQGroupUser> getUserFlow() {
        return userFlow;
    }

    public void setUserFlow(DataFlow<QQGroupUser> userFlow) {
        this.userFlow = userFlow;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static final Creator<QQGroupDetailInfo> CREATOR = new Creator<QQGroupDetailInfo>() {
        @Override
        public QQGroupDetailInfo createFromParcel(Parcel in) {
            return new QQGroupDetailInfo(in);
        }

        @Override
        public QQGroupDetailInfo[] newArray(int size) {
            return new QQGroupDetailInfo[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(groupInfo,flags);
        dest.writeParcelable(userFlow,flags);
        dest.writeParcelable(shareInfo,flags);
        dest.writeInt(status);
    }
}

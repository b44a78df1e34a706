package com.jalvebex.miroro.toolkit.tencent.model;

import android.os.Parcel;

/**
 * QQ群群主：群成员之一（其角色为创建者）
 */
public class QQGroupOwner extends QQGroupUser {

    public QQGroupOwner() {
        setRole(ROLE_CREATOR);
    }

    protected QQGroupOwner(Parcel in) {
        super(in);
    }

    public static final Creator<QQGroupOwner> CREATOR = new Creator<QQGroupOwner>() {
        @Override
        public QQGroupOwner createFromParcel(Parcel in) {
            return new QQGroupOwner(in);
        }

        @Override
        public QQGroupOwner[] newArray(int size) {
            return new QQGroupOwner[size];
        }
    };
}

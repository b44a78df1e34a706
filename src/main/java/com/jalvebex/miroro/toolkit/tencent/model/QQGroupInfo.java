/*
 * Holds a group's basic details: id, name, memo, icon, capacity, member count, groupk, evokeUrl,
 * permission, owner, type and state. It can be sent as a Parcelable or through Java serialization.
 * Integer constants give the values used for permission, group type and group state. The Parcel
 * constructor reads the fields in the exact order writeToParcel writes them, and changing one
 * without the other shifts every later field.
 */
package com.jalvebex.miroro.toolkit.tencent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * QQ群基本信息
 */
public class QQGroupInfo implements Parcelable, Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after the class changes, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -7869056813020593993L;
	/**
	 * All permission values are negative except allow-anyone at 0, so the permission field's
	 * default of 0 means PERMISSION_ALLOW_ANYONE.
	 */
	public static final int PERMISSION_NEED_CHECK = -1;
	public static final int PERMISSION_ALLOW_ANYONE = 0;
	public static final int PERMISSION_ALLOW_LOYALFANS = -2;

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ONLY_LOYALFANS = 1;

	/**
	 * groupType and groupState both default to 0, which matches TYPE_NORMAL and STATE_NORMAL.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_EXPIRED = -3; //过期

	/**
	 * groupId starts at -1 until a setter or parcel read gives it a value.
	 */
	private int groupId = -1;
	private String groupName = "";
	private String groupMemo = "";
	private String groupIcon = "";
	private long groupMaxCapacity = 0;
	private long memberCount = 0;
	private String groupk = "";
	private String evokeUrl = "";// QQ吊起的url
	private int permission;
	/**
	 * owner has a getter but no setter, so the instance is replaced only when read from a parcel.
	 */
	private QQGroupOwner owner = new QQGroupOwner();
    private int groupType;
    private int groupState;

    public QQGroupInfo() {
    }

    protected QQGroupInfo(Parcel in) {
        groupId = in.readInt();
        groupName = in.readString();
        groupMemo = in.readString();
        groupIcon = in.readString();
        groupMaxCapacity = in.readLong();
        memberCount = in.readLong();
        groupk = in.readString();
        evokeUrl = in.readString();
        permission = in.readInt();
        // Owner is a nested Parcelable read with its own class loader, at the same position where
        // writeToParcel puts it.
        owner = in.readParcelable(QQGroupOwner.class.getClassLoader());
        groupType = in.readInt();
        groupState = in.readInt();
    }

    public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupMemo() {
		return groupMemo;
	}
	public void setGroupMemo(String groupMemo) {
		this.groupMemo = groupMemo;
	}
	public String getGroupIcon() {
		return groupIcon;
	}
	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}
	public long getGroupMaxCapacity() {
		return groupMaxCapacity;
	}
	public void setGroupMaxCapacity(long groupMaxCapacity) {
		this.groupMaxCapacity = groupMaxCapacity;
	}
	public long getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(long memberCount) {
		this.memberCount = memberCount;
	}
	public String getGroupk() {
		return groupk;
	}
	public void setGroupk(String groupk) {
		this.groupk = groupk;
	}
	public String getEvokeUrl() {
		return evokeUrl;
	}
	public void setEvokeUrl(String evokeUrl) {
		this.evokeUrl = evokeUrl;
	}
	public QQGroupOwner getOwner() {
		return owner;
	}
	public int getPermission() {
		return permission;
	}
	public void setPermission(int permission) {
		this.permission = permission;
	}

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getGroupState() {
        return groupState;
    }

    public void setGroupState(int groupState) {
        this.groupState = groupState;
    }

    /**
     * permission, owner and groupState are left out of this text.
     */
    @Override
	public String toString() {
		return "QQGroupInfo [ groupid = " + groupId + " , groupName = " + groupName
				+ " , groupMemo = " + groupMemo + " , groupIcon = " + groupIcon
				+ " , groupMaxCapacity = " + groupMaxCapacity
				+ " , memberCount = " + memberCount + ", groupk = " + groupk
				+ " , evokeUrl = " + evokeUrl
				+ " , groupType = " + groupType
				+ "]";
	}

    public static final Creator<QQGroupInfo> CREATOR = new Creator<QQGroupInfo>() {
        @Override
        public QQGroupInfo createFromParcel(Parcel in) {
            return new QQGroupInfo(in);
        }

        @Override
        public QQGroupInfo[] newArray(int size) {
            return new QQGroupInfo[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeString(groupMemo);
        dest.writeString(groupIcon);
        dest.writeLong(groupMaxCapacity);
        dest.writeLong(memberCount);
        dest.writeString(groupk);
        dest.writeString(evokeUrl);
        dest.writeInt(permission);
        dest.writeParcelable(owner,flags);
        dest.writeInt(groupType);
        dest.writeInt(groupState);
    }
}

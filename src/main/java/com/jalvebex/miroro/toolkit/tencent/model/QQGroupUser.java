/*
 * Represents one group member with ids, nickname, avatar fields, role, online state, gender,
 * description, city and a list of medal icon strings. It can be sent as a Parcelable or through
 * Java serialization. Its parcel layout does not follow declaration order: role, openid and
 * figureurl_qq come after the medal list. The constructor and writeToParcel must keep that same
 * sequence.
 */
package com.jalvebex.miroro.toolkit.tencent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QQGroupUser implements Parcelable, Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized data readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -2828575345093728167L;
	/**
	 * The role field's default of 1 is ROLE_MEMBER.
	 */
	public static final  int ROLE_NOT_MEMBER = 0;
	public static final  int ROLE_MEMBER = 1;
	public static final  int ROLE_CREATOR = 2;

	/**
	 * onlineState has no initializer, so it defaults to 0, which is ONLINE rather than UNKOWN.
	 */
	public static final int OFFLINE = -1;
	public static final int ONLINE = 0;
	public static final int UNKOWN = 1;

    private String uid = "";
    private String nickName = "";
    private String headIcon = "";
    private int role = 1;//角色，参考role定义
    private String openid = "";// openid
    private String figureurl_qq = "";// 头像
    /**
     * gender, desc and city start null, unlike the string fields above them, so readers should
     * expect null until they are set or read from a parcel.
     */
    private String gender;// 性别
    private int onlineState;//是否在线
    private String desc;//简介
    private String city;//城市
    private List<String> medalIcons = new ArrayList<>();//粉丝团级别图标


    public QQGroupUser() {

	}

    protected QQGroupUser(Parcel in) {
        uid = in.readString();
        nickName = in.readString();
        headIcon = in.readString();
        gender = in.readString();
        onlineState = in.readInt();
        desc = in.readString();
        city = in.readString();
        // createStringArrayList returns a new ArrayList, or null when a null list was written, so
        // medalIcons can become null here.
        medalIcons = in.createStringArrayList();
        // Role is read here, after the medal list, because that is where writeToParcel puts it.
        role = in.readInt();
        openid = in.readString();
        figureurl_qq = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getFigureurl_qq() {
        return figureurl_qq;
    }

    public void setFigureurl_qq(String figureurl_qq) {
        this.figureurl_qq = figureurl_qq;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<String> getMedalIcons() {
        return medalIcons;
    }

    public void setMedalIcons(List<String> medalIcons) {
        this.medalIcons = medalIcons;
    }

    /**
     * headIcon, onlineState, desc, city and medalIcons are not included in this text.
     */
    @Override
    public String toString() {
        return "QQGroupUser [ uid = " + uid
                + " , nickName = " + nickName
                + " , role = " + role
                + " , gender = " + gender
                + " , openid = " + openid
                + " , figureurl_qq = " + figureurl_qq
                + " ]";
    }

    public static final Creator<QQGroupUser> CREATOR = new Creator<QQGroupUser>() {
        @Override
        public QQGroupUser createFromParcel(Parcel in) {
            return new QQGroupUser(in);
        }

        @Override
        public QQGroupUser[] newArray(int size) {
            return new QQGroupUser[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickName);
        dest.writeString(headIcon);
        dest.writeString(gender);
        dest.writeInt(onlineState);
        dest.writeString(desc);
        dest.writeString(city);
        dest.writeStringList(medalIcons);
        dest.writeInt(role);
        dest.writeString(openid);
        dest.writeString(figureurl_qq);
    }
}

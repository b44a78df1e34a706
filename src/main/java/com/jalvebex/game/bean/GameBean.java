package com.jalvebex.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** The game being opened, as the hall or a share link describes it; handed to the game screen as extra "gamebean". */
public class GameBean implements Parcelable {
    public static final GameBean NULL = new GameBean();

    public String csghGameId;
    public String csghGameName;
    public String csghGameIcon;
    public String csghGameDesc;
    public String csghGameLevel;
    public String csghGameVersion;
    public String csghWebGameVersion;
    public String csghWebEngine;
    public String csghLaunchMode;
    public String csghInviteMode;
    public String csghIsRestored;
    public String csghXappkey;
    public String csghFactor;
    public String csghH5AppName;
    public String csghCsGroupId;
    public String csghGroupMemberCount;
    public String csghOrientation;
    public String csghStartGameUrl;
    public String csghLocalUri;
    public String csghPackageUri;
    public String csghPackageVersionCode;

    public GameBean() {
    }

    protected GameBean(Parcel in) {
        csghGameId = in.readString();
        csghGameName = in.readString();
        csghGameIcon = in.readString();
        csghGameDesc = in.readString();
        csghGameLevel = in.readString();
        csghGameVersion = in.readString();
        csghWebGameVersion = in.readString();
        csghWebEngine = in.readString();
        csghLaunchMode = in.readString();
        csghInviteMode = in.readString();
        csghIsRestored = in.readString();
        csghXappkey = in.readString();
        csghFactor = in.readString();
        csghH5AppName = in.readString();
        csghCsGroupId = in.readString();
        csghGroupMemberCount = in.readString();
        csghOrientation = in.readString();
        csghStartGameUrl = in.readString();
        csghLocalUri = in.readString();
        csghPackageUri = in.readString();
        csghPackageVersionCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(csghGameId);
        dest.writeString(csghGameName);
        dest.writeString(csghGameIcon);
        dest.writeString(csghGameDesc);
        dest.writeString(csghGameLevel);
        dest.writeString(csghGameVersion);
        dest.writeString(csghWebGameVersion);
        dest.writeString(csghWebEngine);
        dest.writeString(csghLaunchMode);
        dest.writeString(csghInviteMode);
        dest.writeString(csghIsRestored);
        dest.writeString(csghXappkey);
        dest.writeString(csghFactor);
        dest.writeString(csghH5AppName);
        dest.writeString(csghCsGroupId);
        dest.writeString(csghGroupMemberCount);
        dest.writeString(csghOrientation);
        dest.writeString(csghStartGameUrl);
        dest.writeString(csghLocalUri);
        dest.writeString(csghPackageUri);
        dest.writeString(csghPackageVersionCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameBean> CREATOR = new Creator<GameBean>() {
        @Override
        public GameBean createFromParcel(Parcel in) {
            return new GameBean(in);
        }

        @Override
        public GameBean[] newArray(int size) {
            return new GameBean[size];
        }
    };
}

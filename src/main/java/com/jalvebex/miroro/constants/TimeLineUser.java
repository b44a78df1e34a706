package com.jalvebex.miroro.constants;

/**
 * 动态、评论、点赞里的用户
 */
public class TimeLineUser implements java.io.Serializable {
    public String mUid;
    public String mNickName;
    public String mAvatar;
    public String mAvatarFrame;
    public String mGender;
    public String mSignature;
}

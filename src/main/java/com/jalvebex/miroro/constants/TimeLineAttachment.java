package com.jalvebex.miroro.constants;

public class TimeLineAttachment implements java.io.Serializable {
    public int mImageWidth;
    public int mImageHeight;
    public String mThumbImageUrl;
    public String mImageUrl;
    public int mType;
    public String mH5Url;
    public String mH5Title;
    public String mRoomId;
    public String mRoomUrl;
    public String mH5CornerIcon;
    public String mLeftDesc;
    public String mRightTag;
}

package com.jalvebex.miroro.constants;

public class GamePlayerInfo implements java.io.Serializable {
    public String mLineId;
    public String mCommentCount;
    public String mUid;
    public boolean mIsSubscribe;
    public boolean mIsLiked;
    public String mLikeCount;
    public String gift;
    public String gameId;
    public String detail;
    public String share;
    public String title;
    public String commentCount;
    public String watchCount;
    public String giftCount;
    public String thumbnail;
    public String author;
}

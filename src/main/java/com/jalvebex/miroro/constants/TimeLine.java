package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class TimeLine implements java.io.Serializable {
    public TimeLineUser mCreator;
    public String mContent;
    public String mId;
    public boolean mIsSubscribed;
    public int mSubscribedState;
    public int mReplyCount;
    public boolean mIsLiked;
    public int mLikeCount;
    public String mType;
    public ListItem mAdItem;
    public String _tls;
    public String mStatus;
    public String mOrder;
    public long mCreatTime;
    public List<TimeLineAttachment> mAttachments;
    public List<TimeLineLikeBean> mLikeList;
    public List<TimeLineComment> mComments;
    public String listMode;
    public ArrayList<Object> items;
    public boolean liked;
    public String id;
    public int likeCount;
    public String type;
    public boolean isLiked;
    public int mViewCount;
}

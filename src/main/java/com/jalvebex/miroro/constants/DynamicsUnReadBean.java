package com.jalvebex.miroro.constants;

public class DynamicsUnReadBean implements java.io.Serializable {
    public long mReplyCount;
    public long mLikeCount;
}

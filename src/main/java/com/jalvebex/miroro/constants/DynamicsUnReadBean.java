package com.jalvebex.miroro.constants;

public class DynamicsUnReadBean implements java.io.Serializable {
    public String mReplyCount;
    public String mLikeCount;
}

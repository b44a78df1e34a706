package com.jalvebex.miroro.toolkit.tencent.model;

/**
 * One QQ authorization shown in the QQ authorization list: the QQ account and whether its
 * authorization has expired.
 */
public class QQAuthItem {
    public String uid;
    public String nickname;
    public String avatar;
    public boolean expired;
}

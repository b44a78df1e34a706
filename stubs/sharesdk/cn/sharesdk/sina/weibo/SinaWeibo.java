// Stand-in for MobTech ShareSDK's Sina Weibo platform (not served here): its name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}

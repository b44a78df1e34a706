// Stand-in for MobTech ShareSDK (not served here): a platform's stored sign-in; empty here.
package cn.sharesdk.framework;

public class PlatformDb {
    private String token = "";
    private String userId = "";
    private long expiresIn;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return "";
    }

    public String getUserIcon() {
        return "";
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    void clear() {
        token = "";
        userId = "";
        expiresIn = 0;
    }
}

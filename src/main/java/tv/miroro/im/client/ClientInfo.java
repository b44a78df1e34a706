package tv.miroro.im.client;

/**
 * Who the client is: the login token and the app's key, source, version and device id. ImRequest
 * adds these to every HTTP request and ImClientExecutor sends them in the login message.
 */
public class ClientInfo {

    private String token = "";
    private String appKey = "";
    private String appSource = "";
    private String appVersion = "";
    private String identify = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSource() {
        return appSource;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }
}

package tv.miroro.gaea.model;

/** Pay request parameters of the paying app: id, app key, app source, app version. */
public class PayAppParam {
    public String appId;
    public String appKey;
    public String appSource;
    public String appVersion;
}

/*
 * Holds app-wide settings in one shared instance. The instance is created on the first getInstance
 * call and returned by every later call. Apart from the session token, whose setter is public,
 * every field is package-private and starts as an empty string or zero.
 */
package tv.miroro.record.datastruct;

public class AppConfig {
    private static AppConfig instance = null;
    long lastSyncTime = 0;
    String serverUrl = "";

    String sessionToken = "";
    String deviceId = "";

    String deviceModel = "";
    String channel = "";
    String userAgent = "";
    String region = "";
    int width = 0;
    int height = 0;
    String locale = "";
    String timezone = "";
    String language = "";
    String ipAddress = "";
    String networkType = "";
    int quality = 0;

    public static AppConfig getInstance() {
        if (AppConfig.instance == null) {
            instance = new AppConfig();
        }

        return instance;
    }


    public void setSessionToken(String token) {
        this.sessionToken = token;
    }
}

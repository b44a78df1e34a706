/*
 * Holds one parsed update reply: version strings, change log, notify id and level, message,
 * download URL and the accepted market entries. UpdateManager's parser fills it through the
 * setters and reads it when reporting and acting on an update; clear resets all of it. MarketInfo
 * is an inner class, so it is created with response.new MarketInfo().
 */
package com.jalvebex.miroro.toolkit.update;

import java.util.ArrayList;

public class UpdateResponse {
    private String versionCode;
    private String version;
    private String changeLog;
    private String notifyId;
    private String level;
    private String message;
    private String downloadUrl;

    private ArrayList<MarketInfo> markets;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void addMarket(MarketInfo marketInfo) {
        // The list is created on first add, so getMarkets returns null before any market is added
        // and after clear.
        if (markets == null) {
            markets = new ArrayList<MarketInfo>();
        }
        markets.add(marketInfo);
    }

    public ArrayList<MarketInfo> getMarkets() {
        return markets;
    }

    /**
     * Resets every field; the market list is emptied in place, which also empties any list a
     * caller got from getMarkets.
     */
    public void clear() {
        versionCode = null;
        version = null;
        changeLog = null;
        notifyId = null;
        level = null;
        message = null;
        downloadUrl = null;
        if (markets != null) {
            markets.clear();
            markets = null;
        }
    }

    @Override
    public String toString() {
        // Includes only version, versionCode and the change log.
        return "version: " + version + "\nversionCode: " + versionCode + "\n"
                + "changeLog: " + changeLog + "\n\n";
    }

    public class MarketInfo {
        public String name;
        public String description;
        public String url;
        public String thumbnail;
    }
}

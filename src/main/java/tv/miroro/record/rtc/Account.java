package tv.miroro.record.rtc;

import tv.miroro.record.datastruct.ShareInfo2;

/**
 * A client registered with AccountManager under its name, with its mic room session.
 */
public class Account {
    private final String name;
    private final RtcMicInfo micInfo;
    private long csbBalance;

    public Account(String name) {
        this.name = name;
        this.micInfo = new RtcMicInfo(tv.miroro.record.RecordManager.getInstance().getRtcClient());
    }

    public String getName() {
        return name;
    }

    public RtcMicInfo getMicInfo() {
        return micInfo;
    }

    /**
     * The share info of the room this client is in.
     */
    public ShareInfo2 getShareInfo() {
        return micInfo.getRoomInfo().shareInfo;
    }

    /**
     * The user's coin balance as the last game payment reply ("userPoint") gave it.
     */
    public long getCsbBalance() {
        return csbBalance;
    }

    public void setCsbBalance(long csbBalance) {
        this.csbBalance = csbBalance;
    }
}

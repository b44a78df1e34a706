package tv.miroro.record.rtc;

/**
 * 房间绑定的QQ群
 */
public class CSRtcQQGroup {
    public String groupId;
    public String joinUrl;
    public long ownerId;
}

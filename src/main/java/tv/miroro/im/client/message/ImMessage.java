package tv.miroro.im.client.message;

/**
 * Base of every decoded IM message. The type names the message's kind; the target type routes it
 * (0 alone, 3 mic room, others chat) and is set from the server's JSON by MessageParser. Extra info
 * and the unsupported-message tips travel with any message.
 */
public abstract class ImMessage {

    private String imClientId = "";
    private int targetType = 0;
    private String extraInfo = "";
    private String unSupportTips = "";

    public abstract String getType();

    public String getImClientId() {
        return imClientId;
    }

    public void setImClientId(String imClientId) {
        this.imClientId = imClientId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getUnSupportTips() {
        return unSupportTips;
    }

    public void setUnSupportTips(String unSupportTips) {
        this.unSupportTips = unSupportTips;
    }
}

package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.message.ImMessage;

/**
 * The server's answer to ImLoginMessage: code 0 and the client's new imClientId, or an error code.
 */
public class ImLoginReplyMessage extends ImMessage {

    public static final String TYPE = "ImLoginReplyMessage";

    private int code = -1;
    private String message = "";

    @Override
    public String getType() {
        return TYPE;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ImLoginReplyMessage{code=" + code + ", message='" + message + "', imClientId=" + getImClientId() + "}";
    }
}

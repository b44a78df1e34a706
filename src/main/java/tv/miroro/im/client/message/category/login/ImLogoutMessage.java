package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.message.ImMessage;

/**
 * The server ends the session (code 1000: logged in elsewhere or logged out).
 */
public class ImLogoutMessage extends ImMessage {

    public static final String TYPE = "ImLogoutMessage";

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
        return "ImLogoutMessage{code=" + code + ", message='" + message + "', imClientId=" + getImClientId() + "}";
    }
}

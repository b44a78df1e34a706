package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.client.message.ImMessage;

/**
 * The first message on a new connection: who the client is, from ClientConfig's ClientInfoFetcher.
 * The server answers with ImLoginReplyMessage.
 */
public class ImLoginMessage extends ImMessage {

    public static final String TYPE = "ImLoginMessage";

    private final ClientInfo clientInfo;

    public ImLoginMessage(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getToken() {
        return clientInfo.getToken();
    }

    public String getAppKey() {
        return clientInfo.getAppKey();
    }

    public String getAppSource() {
        return clientInfo.getAppSource();
    }

    public String getAppVersion() {
        return clientInfo.getAppVersion();
    }

    public String getIdentify() {
        return clientInfo.getIdentify();
    }
}

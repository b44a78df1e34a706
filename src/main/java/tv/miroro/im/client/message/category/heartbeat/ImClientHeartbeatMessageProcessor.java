package tv.miroro.im.client.message.category.heartbeat;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.dispatch.ImMessageProcessor;

/**
 * Keeps the server's heartbeat answers inside the client; they only show in the log.
 */
public class ImClientHeartbeatMessageProcessor implements ImMessageProcessor {
  private static final String[] SUPPORTED_TYPES = new String[]{
          ImClientHeartbeatMessage.TYPE
  };

  @Override
  public String[] getSupportedTypes() {
    return SUPPORTED_TYPES;
  }

  @Override
  public void process(ImMessage message) {
    ClientConfig.getLogger().debug("heartbeat reply, clientId=" + message.getImClientId());
  }
}

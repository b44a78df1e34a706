/*
 * Handles login replies for the dispatcher. It declares the single message type it accepts, logs
 * the reply, and passes the client id, code and message to ImClientExecutor as the new client
 * state.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.dispatch.ImMessageProcessor;

public class ImLoginReplyMessageProcessor implements ImMessageProcessor {
  private static final ImLogger LOG = ClientConfig.getLogger();
  /**
   * The dispatcher can route only messages whose type string matches an entry here.
   */
  private static final String[] SUPPORTED_TYPES = new String[]{
          "ImLoginReplyMessage"
  };

  @Override
  public String[] getSupportedTypes() {
    return SUPPORTED_TYPES;
  }

  @Override
  public void process(ImMessage message) {
    // The cast relies on getSupportedTypes, so only ImLoginReplyMessage instances reach this
    // method.
    ImLoginReplyMessage loginReplyMessage = (ImLoginReplyMessage) message;
    LOG.log(loginReplyMessage.toString());
    ImClientExecutor.setImClientState(loginReplyMessage.getImClientId(),
            loginReplyMessage.getCode(), loginReplyMessage.getMessage());
  }
}

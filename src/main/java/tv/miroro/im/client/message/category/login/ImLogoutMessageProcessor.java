/*
 * Handles logout messages: it records the client id, code and message as the client state, closes
 * the client executor, then logs the logout.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.dispatch.ImMessageProcessor;

public class ImLogoutMessageProcessor implements ImMessageProcessor {
  private static final String[] SUPPORTED_TYPES = new String[]{
          "ImLogoutMessage"
  };

  @Override
  public String[] getSupportedTypes() {
    return SUPPORTED_TYPES;
  }

  @Override
  public void process(ImMessage message) {
    ImLogoutMessage logoutMessage = (ImLogoutMessage) message;
    // The state is stored before close, so the final code and message are recorded before the
    // client shuts down.
    ImClientExecutor.setImClientState(logoutMessage.getImClientId(),
            logoutMessage.getCode(), logoutMessage.getMessage());
    ImClientExecutor.close();
    ClientConfig.getLogger().log("logout...");
  }
}

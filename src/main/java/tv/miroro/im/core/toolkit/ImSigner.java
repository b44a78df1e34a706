package tv.miroro.im.core.toolkit;

import tv.miroro.im.client.config.ImMessageSigner;

/**
 * The signer the IM engine hands the client (ImClientConfig.setSigner).
 */
public class ImSigner implements ImMessageSigner {
}

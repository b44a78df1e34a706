package tv.miroro.im.client.config;

/**
 * Signs what the IM client sends. The client builds no signed request yet, so it calls nothing
 * here; the IM screens hand one in through ImClientConfig.setSigner.
 */
public interface ImMessageSigner {
}

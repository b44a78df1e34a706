/*
 * Maps message type strings to the processor that handles them, filled once in a static block with
 * the login-reply, heartbeat and logout processors. The dispatcher looks up each message's type
 * here, and a type with no entry returns null, which sends that message to the app listener
 * instead.
 */
package tv.miroro.im.client.message.dispatch;

import java.util.HashMap;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.category.heartbeat.ImClientHeartbeatMessageProcessor;
import tv.miroro.im.client.message.category.login.ImLoginReplyMessageProcessor;
import tv.miroro.im.client.message.category.login.ImLogoutMessageProcessor;

public final class ImProcessorRegistry {

    private static ImLogger log = ClientConfig.getLogger();

    /**
     * Written only during class initialization and only read afterwards; each type maps to exactly
     * one processor.
     */
    private static final HashMap<String, ImMessageProcessor> processorsByType =
            new HashMap<>();

    static {

        registerProcessor(new ImLoginReplyMessageProcessor());

        // 内部消息处理
        registerProcessor(new ImClientHeartbeatMessageProcessor());

        registerProcessor(new ImLogoutMessageProcessor());
    }

    public static ImMessageProcessor getProcessor(String type) {
        return processorsByType.get(type);
    }

    private static void registerProcessor(ImMessageProcessor processor) {

        for (String supportedType: processor.getSupportedTypes()) {
            // A type claimed twice is logged and rejected with IllegalArgumentException; because
            // this runs inside the static block, the class fails to initialize and the clash shows
            // up on its first use.
            if (processorsByType.containsKey(supportedType)) {
                log.warn("Duplicate supported type: " + supportedType +
                        ". src: " + processorsByType.get(supportedType).getClass() +
                        ". target: " + processor.getClass());
                throw new IllegalArgumentException("Duplicate supported type: " + supportedType +
                        ". src: " + processorsByType.get(supportedType).getClass() +
                        ". target: " + processor.getClass());
            } else {
                processorsByType.put(supportedType, processor);
                log.info("Add specific processor. " +
                        "Supported type: " + supportedType + ". Class: " + processor.getClass() + ".");
            }
        }
    }

}

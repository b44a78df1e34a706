/*
 * Sends messages on a channel from a bounded queue drained by one background thread started in the
 * constructor. Producers call enqueue; the thread takes each message, encodes it and writes the
 * whole byte array. stop sets the flag, drops anything queued and puts a quit marker so a thread
 * blocked in take wakes, sees the flag and ends. An IOException while writing stops the writer;
 * other exceptions are logged and the loop moves on.
 */
package tv.miroro.im.client.net.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.Logger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.encoder.MessageEncoder;

public class SocketWriter {

    private static final Logger logger = ClientConfig.getLogger();

    private final ArrayBlockingQueue<ImMessage> queue;
    private volatile boolean stopped = false;

    private final SocketChannel channel;


    public SocketWriter(SocketChannel channel) {
        // At-most 500 elements
        this.queue = new ArrayBlockingQueue<>(500);
        this.channel = channel;

        // Start write task
        new Thread(new WriteTask()).start();
    }

    public boolean isActive() {
        return !stopped;
    }

    /**
     * Put new message into queue.
     * Messages are written asynchronously from this queue.
     *
     * @param message message to send
     */
    public void enqueue(ImMessage message) {
        try {
            // put blocks while the queue is full, so a stalled socket slows senders instead of
            // losing messages.
            this.queue.put(message);
        } catch (InterruptedException e) {
            logger.error("[ImClientWriteHandler] send message failed due to InterruptedException: " + e.getMessage(), e);
            // Restores the interrupt flag after logging; the message is dropped.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stop write task
     */
    public void stop() {
        this.stopped = true;
        // Clear all enqueue messages
        this.queue.clear();
        // To prevent client write block on queue.take()
        for (boolean successful = false; !successful; ) {
            // Retries until the marker is queued; put fails only on interruption, and blocks if
            // other producers refill the queue first.
            try {
                queue.put(new QuitMessage());
                successful = true;
            } catch (Exception e) {
                // Just try once more
            }
        }
    }

    /**
     * Responsible for write queue messages
     */
    private class WriteTask implements Runnable {
        @Override
        public void run() {
            while (!stopped) {
                try {
                    ImMessage message = queue.take();
                    // Skips the quit marker, and with it any message whose type equals the
                    // marker's string.
                    if (message != null && !message.getType().equals(QuitMessage.QUEUE_QUIT_MESSAGE_MARS)) {
                        byte[] content = MessageEncoder.encode(message);
                        ByteBuffer buf = ByteBuffer.wrap(content);
                        channel.write(buf);
                        // One write may send only part of the buffer, so loop until it is empty.
                        while (buf.remaining() > 0) {
                            channel.write(buf);
                        }
                        logger.info("[ImClientWriteHandler] Message write success. msg's length=" + content.length + ", clientId=" + ImClientExecutor.getImClientId());
                    }
                } catch (IOException e) {
                    logger.error("[ImClientWriteHandler] Write message failed due to IOException: " + e.getMessage(), e);
                    // Stopping from this thread clears the queue first, so putting the quit marker
                    // normally does not block here.
                    SocketWriter.this.stop();
                } catch (Exception e) {
                    logger.error("[ImClientWriteHandler] Write message failed due to unexcepted exception: " + e.getMessage(), e);
                }
            }
        }
    }

    private static class QuitMessage extends ImMessage {
        @Override
        public String getType() {
            return QUEUE_QUIT_MESSAGE_MARS;
        }

        public static final String QUEUE_QUIT_MESSAGE_MARS = "QueueQuitImMessage";
    }
}

/*
 * Owns one blocking TCP channel to the IM server and pairs it with a SocketReader and a
 * SocketWriter, each running its own thread. The constructor connects at once using host and port
 * from ClientConfig; on bad settings or a failed connect it only logs, leaving connected false.
 * Outgoing messages go through the writer's queue, while heartbeats are written straight to the
 * channel on the caller's thread. isAlive checks every part and tears everything down through
 * close as soon as one has stopped.
 */
package tv.miroro.im.client.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.Logger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.heartbeat.ImClientHeartbeatMessage;
import tv.miroro.im.client.message.encoder.MessageEncoder;
import tv.miroro.im.client.net.io.SocketReader;
import tv.miroro.im.client.net.io.SocketWriter;

/**
 * Keeps info about Im Server connection
 * and provides ability to receive and send message
 */
public class ImSocketConnection {

    private volatile boolean connected = false;

    private volatile SocketChannel channel;
    private volatile SocketReader reader;
    private volatile SocketWriter writer;

    private static final Logger logger = ClientConfig.getLogger();


    public ImSocketConnection() {
        // Initialize resources
        if (ClientConfig.getHost() == null || ClientConfig.getHost().isEmpty()) {
            logger.error("[ImClient] Im server host could not be empty. Invalid host:" + ClientConfig.getHost());
        } else if (ClientConfig.getPort() < 0) {
            logger.error("[ImClient] Im server port could not be less than. Invalid port: " + ClientConfig.getPort());
        } else {
            try {
                channel = SocketChannel.open(new InetSocketAddress(ClientConfig.getHost(), ClientConfig.getPort()));
                reader = new SocketReader(channel);
                writer = new SocketWriter(channel);
                // Set last, so it is true only when the channel and both worker threads exist.
                connected = true;
            } catch (Exception e) {
                logger.error("[ImClient] Create ImClient failed.", e);
            }
        }
    }

    public boolean isAlive() {
        // Order matters: connected is checked first, so a null reader, writer or channel left by a
        // failed constructor is never dereferenced.
        boolean alive = connected && reader.isActive() && writer.isActive() && channel.isConnected();
        if (!alive) {
            this.close();
        }

        return alive;
    }

    /**
     * Put message to writer queue.
     *
     * @param message message for sending
     */
    public void sendMessage(ImMessage message) {
        // Blocks while the writer's queue already holds 500 messages; the writer exists only if
        // the constructor connected.
        this.writer.enqueue(message);
    }

    /**
     * Send Heart beat to server
     */
    public void sendHeartbeat() {
        try {
            byte[] content = MessageEncoder.encode(new ImClientHeartbeatMessage());
            ByteBuffer buf = ByteBuffer.wrap(content);
            channel.write(buf);
            // A single write may send only part of the buffer, so keep writing until none remains.
            while (buf.remaining() > 0) {
                channel.write(buf);
            }
            logger.info("[ImClient] heartbeat Message write success. msg's length=" + content.length + ", clientId=" + ImClientExecutor.getImClientId());
        } catch (IOException e) {
            logger.error("[ImClient] Write message failed due to IOException: " + e.getMessage(), e);
            this.close();
        } catch (Exception e) {
            logger.error("[ImClient] Write message failed due to unexcepted exception: " + e.getMessage(), e);
        }
    }

    /**
     * Close client connection
     */
    public void close() {
        this.connected = false;

        if (this.reader != null) {
            this.reader.stop();
        }

        if (this.writer != null) {
            this.writer.stop();
        }

        if (this.channel != null) {
            try {
                channel.close();
            } catch (Exception e) {
                logger.error("[ImClient] Close socket channel failed: " + e.getMessage(), e);
            }
        }
    }
}

package tv.miroro.im.client.net.io;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.Logger;
import tv.miroro.im.client.message.decoder.MessageStreamDecoder;

/**
 * Responsible for message receive
 */
public class SocketReader {

    private static final Logger logger = ClientConfig.getLogger();

    /**
     * 4 KB per read; larger messages reach the decoder in several chunks.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(1024 * 4);
    private final MessageStreamDecoder decoder = new MessageStreamDecoder();
    private volatile boolean stopped = false;

    private final SocketChannel channel;


    /**
     * Starts the read thread immediately; it runs until stop() or an IOException.
     */
    public SocketReader(SocketChannel channel) {
        this.channel = channel;

        // Start read task
        new Thread(new ReadTask()).start();
    }

    public boolean isActive() {
        return !stopped;
    }

    /**
     * Stop read task
     */
    public void stop() {
        this.stopped = true;
    }

    private class ReadTask implements Runnable {

        @Override
        public void run() {
            while (!stopped) {
                try {
                    // read data into buffer
                    ((Buffer) buffer).clear();
                    int read;
                    while ((read = channel.read(buffer)) > 0) {
                        ((Buffer) buffer).flip();
                        // Copies the bytes out, so the decoder receives an array that later reads
                        // do not overwrite.
                        byte[] datas = new byte[buffer.remaining()];
                        buffer.get(datas);
                        // read message of buffer into decoder
                        decoder.feed(datas);

                        // set buffer ready for next read
                        ((Buffer) buffer).clear();
                    }
                    // -1: the server closed the link; the connection is then dead and is made anew.
                    if (read < 0) {
                        SocketReader.this.stop();
                        break;
                    }
                    // After read returns 0, wait one second before polling again.
                    Thread.sleep(1000);

                } catch (IOException e) {
                    logger.error("[ImClientReadHandler] Receive message failed due to IOException: " + e.getMessage(), e);
                    SocketReader.this.stop();
                } catch (Exception e) {
                    logger.error("[ImClientReadHandler] Receive message failed due to unexcepted exception: " + e.getMessage(), e);
                }
            }
        }
    }
}

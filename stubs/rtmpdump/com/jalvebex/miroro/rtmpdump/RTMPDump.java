// Stand-in for the app's own native RTMP publisher (librtmp through JNI; absent here). No stream
// leaves the device: an rtmp:// URL connects, and while connected every header and sample is taken
// (0) and counted; anything sent while disconnected fails (-1).
package com.jalvebex.miroro.rtmpdump;

public class RTMPDump {
    private static final RTMPDump instance = new RTMPDump();

    private String url;
    private long sentBytes;
    private long connectTime;

    public static RTMPDump getInstance() {
        return instance;
    }

    public synchronized boolean jConnectServer(String url) {
        this.url = (url != null && url.startsWith("rtmp://")) ? url : null;
        sentBytes = 0;
        connectTime = System.currentTimeMillis();
        return this.url != null;
    }

    public synchronized void disconnect() {
        url = null;
    }

    /**
     * type 1 is audio, 0 video.
     */
    public synchronized int sendHeader(byte[] data, int type, int length) {
        return send(data, length);
    }

    public synchronized int sendData(byte[] data, int type, int length, long pts) {
        return send(data, length);
    }

    /**
     * {bytes sent, us since the connection}, null before any connection.
     */
    public synchronized long[] nativeGetSendFeedback() {
        if (connectTime == 0) {
            return null;
        }
        return new long[]{sentBytes, (System.currentTimeMillis() - connectTime) * 1000};
    }

    private int send(byte[] data, int length) {
        if (url == null || data == null || length > data.length) {
            return -1;
        }
        sentBytes += length;
        return 0;
    }
}

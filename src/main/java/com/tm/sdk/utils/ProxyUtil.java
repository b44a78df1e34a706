/*
 * Routes socket connections through a local proxy when one is configured. When
 * UoneUtil.getAddress() returns an address, the connect overloads bind the socket to learn its
 * local port and pass the original host, port and local port to HttpHandler.addOriginalDestAddr.
 * They then connect to the proxy address instead and send the four ASCII bytes MATO. With no
 * address, they connect directly. init stores the context and WebView flag that setWebviewProxy
 * reads later.
 */
package com.tm.sdk.utils;

import android.content.Context;

import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.tm.sdk.proxy.Address;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ProxyUtil {
    private static String TAG = ProxyUtil.class.getSimpleName();

    /**
     * Set by init and returned by getAddress. The connect methods and getHttpProxy read
     * UoneUtil.getAddress() instead.
     */
    private static Address sAddress;
    private static Context context;
    private static boolean webviewEnabled = false;
    private static boolean isWebviewProxyed = false;

    public static void init(Context context, Address address, boolean enabled) {
        sAddress = address;
        ProxyUtil.context = context;
        webviewEnabled = enabled;
    }

    public static Address getAddress() {
        return sAddress;
    }

    /**
     * Gives an HTTP-type proxy for the configured address, or null when none is configured.
     */
    public static java.net.Proxy getHttpProxy() {
        java.net.Proxy proxy = null;
        Address address = UoneUtil.getAddress();
        if (address != null) {
            int port = address.getPort();
            String ip = address.getHost();

            proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(ip, port));
        }
        return proxy;
    }

    public static void connect(Socket socket, SocketAddress endpoint, int timeout)
            throws IOException {
        Address address = UoneUtil.getAddress();

        if (address == null) {
            socket.connect(endpoint, timeout);
        } else {
            // A local port of -1 means the socket is unbound. Binding to an ephemeral port first
            // makes the port known before the connect, and that port is what gets registered with
            // the original destination.
            int localPort = socket.getLocalPort();
            if (localPort == -1) {
                socket.bind(null);
                localPort = socket.getLocalPort();
            }

            // The endpoint must be an InetSocketAddress, or the cast throws. getHostName may do a
            // reverse lookup if the address was built from an IP.
            InetSocketAddress inetEndpoint = (InetSocketAddress) endpoint;
            HttpHandler.addOriginalDestAddr(inetEndpoint.getHostName(), inetEndpoint.getPort(), localPort);

            socket.connect(address.toSocketAddress(), timeout);
            initSocket(socket);
        }
    }

    public static Socket connect(String hostname, int port, int timeout)
            throws IOException {
        // Owns the socket it creates and closes it when connecting fails, then rethrows, so a
        // failed call leaves no open socket behind.
        Socket socket= new Socket();

        try {
            connect(socket, new InetSocketAddress(hostname, port), timeout);
        } catch (IOException e) {
            socket.close();
            throw e;
        }

        return socket;
    }


    /**
     * Returns the channel's connect result, which is false for a non-blocking channel whose
     * connection is still pending. In that case the MATO bytes are not written here.
     */
    public static boolean connect(SocketChannel socketChannel, SocketAddress endpoint) throws IOException {
        Address address = UoneUtil.getAddress();
        boolean connectSuccess = true;

        if (address == null) {
            connectSuccess = socketChannel.connect(endpoint);
        } else {
            Socket socket = socketChannel.socket();
            int localPort = socket.getLocalPort();
            if (localPort == -1) {
                socket.bind(null);
                localPort = socket.getLocalPort();
            }

            MatoLog.d(TAG, "Local port is: " + localPort);
            InetSocketAddress inetEndpoint = (InetSocketAddress) endpoint;
            HttpHandler.addOriginalDestAddr(inetEndpoint.getHostName(), inetEndpoint.getPort(),localPort);

            connectSuccess = socketChannel.connect(address.toSocketAddress());
            if (connectSuccess) {
                ByteBuffer byteBuffer = ByteBuffer.wrap("MATO".getBytes());
                socketChannel.write(byteBuffer);
            }
        }
        return connectSuccess;
    }

    /**
     * Writes and flushes the MATO bytes. connect calls this right after reaching the proxy, before
     * any caller data is sent.
     */
    public static void initSocket(Socket socket) throws IOException {
        OutputStream outputStream = socket.getOutputStream();
        byte[] buff = "MATO".getBytes();

        outputStream.write(buff);
        outputStream.flush();
    }

    /**
     * Either the init flag or BusinessUtil.isSupportWebview enables this, and once enabled the
     * flag stays true. The done-flag is set before supportWebview runs, so later calls skip it.
     * Without a context from init nothing happens, and a later call can still apply it.
     */
    public static void setWebviewProxy() {
        if (webviewEnabled || BusinessUtil.isSupportWebview) {
            webviewEnabled = true;
            if (!isWebviewProxyed && context != null) {
                isWebviewProxyed = true;
                MatoLog.d(TAG, "set webview proxy");
                BusinessUtil.supportWebview(context);
            }
        }
    }
}

// Stand-in for the free-flow proxy SDK's native tunnel (the JNI bridge HttpHandler and its .so,
// which can't run here). Plain: the thread binds a local port on 127.0.0.1 and reports it, so the
// SDK's start path completes; connections to it are closed unanswered, nothing is tunnelled and
// the traffic count stays 0. Settings, headers and hook switches are kept and otherwise ignored.
package com.albetor.android.matoid.service.mtunnel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HttpHandler extends Thread {

    private static volatile int bindPort = 0;

    private volatile boolean running = true;
    private ServerSocket serverSocket;

    public static boolean isLoadLibSucceed() {
        return true;
    }

    public static int getBindPortAction() {
        return bindPort;
    }

    public static void setSignalStrength(int strength) {
    }

    public static void addOriginalDestAddr(String host, int port, int localPort) {
    }

    public static void removeOriginalDestAddr(int socket) {
    }

    public static int getNdkVersion() {
        return 0;
    }

    public static int getWspxHookVersion() {
        return 0;
    }

    public static long[] getTMTrafficCountAction() {
        return new long[]{0, 0};
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            bindPort = serverSocket.getLocalPort();
            while (running) {
                Socket socket = serverSocket.accept();
                socket.close();
            }
        } catch (IOException e) {
            // closed by terminate
        } finally {
            bindPort = 0;
        }
    }

    public void terminate() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        }
    }

    public String getMatoIdAction(String remoteAddress, String extra, int flag) {
        return "";
    }

    public String getAuthStringAction(String matoId) {
        return "";
    }

    public void resetTunnelAction(boolean reset) {
    }

    public void setHookLogState(int state) {
    }

    public void setByPassRemoteServer(boolean bypass) {
    }

    public void on_auth_response(int result) {
    }

    public void resetCustomHeadersAction(String[] headers, int count) {
    }

    public void setFrigateInfoAction(String info) {
    }

    public void setSettingsAction(byte[] settings, int networkType, boolean async) {
    }

    public void setHookEnabled(int enabled) {
    }

    public void setHookDlopenEnabled(boolean enabled) {
    }

    public void setNativeCrashLogPathAction(String path) {
    }

    public void setHookLogPath(String path) {
    }

    public int hook() {
        return 0;
    }

    public void dlopenNULLTest() {
    }
}

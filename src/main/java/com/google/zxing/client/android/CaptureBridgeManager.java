/*
 * Keeps one process-wide CaptureBridge behind a lazily created singleton; the bridge starts as
 * CaptureBridge.DEFAULT until setBridge replaces it, and getBridge returns whatever was set last.
 */
package com.google.zxing.client.android;

/**
 * 扫码拦截器管理类
 */
public class CaptureBridgeManager {
    private CaptureBridge bridge = CaptureBridge.DEFAULT;
    private static CaptureBridgeManager instance;

    private CaptureBridgeManager() {
    }

    public static CaptureBridgeManager getInstance() {
        if (instance == null) {
            synchronized (CaptureBridgeManager.class) {
                if (instance == null) {
                    instance = new CaptureBridgeManager();
                }
            }
        }
        return instance;
    }

    public CaptureBridge getBridge() {
        return bridge;
    }

    /**
     * Nothing here rejects null, so after setBridge(null) getBridge hands null to its callers.
     */
    public void setBridge(CaptureBridge bridge) {
        this.bridge = bridge;
    }
}

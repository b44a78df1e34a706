package com.google.zxing.client.android;

/**
 * 扫码拦截器管理类
 */
public class CaptureBridgeManager {
    private CaptureBridge b = CaptureBridge.a;
    private static CaptureBridgeManager a;

    private CaptureBridgeManager() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock keeps racing
     * threads from creating two.
     */
    public static CaptureBridgeManager a() {
        if (a == null) {
            synchronized (CaptureBridgeManager.class) {
                if (a == null) {
                    a = new CaptureBridgeManager();
                }
            }
        }
        return a;
    }

    public CaptureBridge b() {
        return b;
    }

    public void a(CaptureBridge bridge) {
        this.b = bridge;
    }
}

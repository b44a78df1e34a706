/*
 * Lets the host app step in on a scan result: handleResult returns true when the host handles the
 * text itself, and DEFAULT always returns false.
 */
package com.google.zxing.client.android;

/**
 * 扫码拦截器
 */
public interface CaptureBridge {
    /**
     * 处理扫码结果
     *
     * @param result 扫码结果
     * @return 是否由使用工程自行处理
     */
    boolean handleResult(String result);

    CaptureBridge DEFAULT = new CaptureBridge() {
        @Override
        public boolean handleResult(String result) {
            return false;
        }
    };
}

/*
 * No-op implementation of AgentImpl: most methods do nothing or return null, false, 0 or fixed
 * defaults. The exception is supportWebview, which still applies a WebView proxy from UoneUtil's
 * address.
 */
package com.tm.sdk.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.albetor.android.matoid.service.mtunnel.Config;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.model.ApplicationInformation;
import com.tm.sdk.model.DeviceInformation;
import com.tm.sdk.model.DynamicInformation;
import com.tm.sdk.model.MaaInitializeException;
import com.tm.sdk.model.MaaNetworkType;
import com.tm.sdk.schedual.Schedual;
import com.tm.sdk.utils.UoneUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

public class NullAgentImpl implements AgentImpl {

    public void start() throws MaaInitializeException {

    }

    public int getErrorCode() {
        // Reports 0, which equals CoreService.SERVICE_START_SUCCESS.
        return 0;
    }

    public void stop() {

    }

    public Socket connect(String host, int port, int timout) {
        return null;
    }

    public void close(Socket socket) throws IOException {

    }

    public Address getAddress() {
        return null;
    }

    public void setViaProxyByUser(boolean viaProxy) {

    }

    public boolean isViaProxy() {
        return false;
    }

    public void supportWebview(final Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posted to the main looper and run asynchronously. If UoneUtil gives no address, nothing
        // is set; any exception is printed and swallowed, so callers never see a failure.
        mainHandler.post(new Runnable() {
            public void run() {
                try {
                    Address address = UoneUtil.getAddress();
                    if (address != null) {
                        WebviewProxySetting.setProxy(context, address.getHost(), address.getPort());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Address unavailableAddress;

    public MaaNetworkType getNetworkType() {
        return null;
    }

    public String getNetworkCarrier() {
        // Fixed placeholder string rather than null, unlike most getters here.
        return "Unknown";
    }

    public MaaConfig getMaaConfig() {
        // Returns a new MaaConfig on each call, so changes made to one returned object are not
        // seen by the next caller.
        return new MaaConfig();
    }

    public ApplicationInformation getApplicationInformation() {
        return null;
    }

    public DeviceInformation getDeviceInformation() {
        return null;
    }

    public void doAuthAction(boolean isProxyHealth) {

    }

    public Schedual getSchedual() {
        return null;
    }

    public DynamicInformation getDynamicInformation() {
        return null;
    }

    public SavedState getSavedState() {
        return null;
    }

    public boolean isStarted() {
        return false;
    }


    public void authAction() {

    }

    public String getPhoneNumber() {
        return null;
    }

    public String getUniqueSign() {
        return null;
    }

    public String getOrderUrl() {
        return null;
    }

    public String getClientInfo(String key, Map<String, String> additionalClientInfo) {
        return null;
    }

    public Config.WebPSupportStatus getWebpSupportStatus(boolean forceWsgDecode) throws IOException {
        return null;
    }

    public CoreService getCoreService() {
        return null;
    }

    public String getUserToken() {
        return null;
    }

    public void setErrorCode(int errorCode) {

    }

    public void performAuth() {

    }

    public long[] getTMTrafficCount() {
        return null;
    }

    public boolean isProxyHealth() {
        // Reports the proxy as healthy (true) even though isStarted() reports false.
        return true;
    }

    public void wspxSettingChanged() {

    }

    public boolean isLoadLibSucceed() {
        // Always false, so code gated on the native library treats this agent as lacking it.
        return false;
    }

    public void resetWebview() {

    }

    public void saveUserToken(String token) {

    }
}

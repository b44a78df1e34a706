package com.tm.sdk.proxy;

/**
 * 接入方的免流状态回调
 */
public interface TMCPListener {
	boolean onAutoActiveCallback();

	void onCheckNewUserCallback(boolean newUser);

	void onCheckPrivilegeCallback(String message);

	void onOrderCheckCallback(int result);

	void onProxyDetected(boolean success);

	void onQueryRealTimeTrafficCallBack(String result);

	void onRealtimeTrafficAlert(String result);

	void onServiceStatusChanged(boolean started);

	void onWspxEventCallback(String event);

	void onSimStatusCheckCallback(int simStatus);
}

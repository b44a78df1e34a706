package com.tm.sdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK的服务地址与常量；地址均为占位，可由 Proxy.setMockServer 改写
 */
public class MatoConstant {

	public static boolean DEBUG = false;

	public static final boolean isGaoDe = false;

	public static String BASE_URL = "https://ds.freeflow.example";

	/** The order pages' host (orderGuide): the setting miroro.freeflow.pms, e.g. http://127.0.0.1:8080 */
	public static String PMS_HOST = System.getProperty("miroro.freeflow.pms", "https://pms.freeflow.example");

	public static String MICRO_HOST = "https://micro.freeflow.example";

	public static final String AUTHMICRO_HOST = "https://authmicro.freeflow.example";

	public static final String APMICRO_HOST = "https://ap.freeflow.example";

	public static final String DEFAULT_HOST = "proxy.freeflow.example";

	public static final String unavailableAddress = "unavailable.freeflow.example";

	public static String BASECONFIG_URL = MICRO_HOST + "/micro/is/app/getAuthConfigInfo";

	public static String HOOK_LOGREPORT_URL = PMS_HOST + "/pms/is/app/reportPublicAppEvent";

	/**
	 * 上报类型对应的事件名
	 */
	public static final Map<Integer, String> SDK_REPORT_MAP = new HashMap<Integer, String>();

	static {
		SDK_REPORT_MAP.put(0, "xiaowoOrderCheckCallback");
		SDK_REPORT_MAP.put(1, "xiaowoEventCallback");
		SDK_REPORT_MAP.put(2, "wspxNetOrderCallback");
		SDK_REPORT_MAP.put(3, "wspxSmsOrderCallback");
		SDK_REPORT_MAP.put(4, "wspxOrderCheckCallback");
		SDK_REPORT_MAP.put(5, "wspxEventCallback");
		SDK_REPORT_MAP.put(6, "hostAvailable");
	}

	public static void setDsHost(String host) {
		BASE_URL = host;
	}

	public static void setPmsHost(String host) {
		PMS_HOST = host;
		HOOK_LOGREPORT_URL = PMS_HOST + "/pms/is/app/reportPublicAppEvent";
	}

	public static void setMicroHost(String host) {
		MICRO_HOST = host;
		BASECONFIG_URL = MICRO_HOST + "/micro/is/app/getAuthConfigInfo";
	}
}

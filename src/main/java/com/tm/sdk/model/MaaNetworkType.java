/*
 * Describes the current connection by a name string and maps that name onto the integer categories
 * declared below. getCurrentNetworkType builds the name from the active NetworkInfo and, on mobile
 * links, from the TelephonyManager radio type. getSimpleType, getSimpleName and the static helpers
 * then translate between names and categories.
 */
package com.tm.sdk.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tm.sdk.utils.MatoUtil;

/**
 * 网络的相关信息
 * 
 */
public class MaaNetworkType {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;

	private String mName = "Unknown";

	/**
	 * Private, so instances come only from getCurrentNetworkType.
	 */
	private MaaNetworkType(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Case-sensitive exact matching: every "Unknown", "Unknown-…" or "Unknown_…" name maps to
	 * NETWORK_NONE. For example, "EDGE" gives 2 and "LTE" gives 4.
	 */
	public int getSimpleType() {

		if (mName.equals("WIFI"))
			return NETWORK_WIFI;
		if (mName.equals("EDGE") || mName.equals("GPRS") || mName.equals("CDMA") || mName.equals("2G"))
			return NETWORK_2G;

		if (mName.equals("3G"))
			return NETWORK_3G;
		if (mName.equals("LTE"))
			return NETWORK_4G;

		return NETWORK_NONE;
	}

	public String getSimpleName() {
		if (mName.equals("EDGE") || mName.equals("GPRS") || mName.equals("CDMA"))
			return "2G";

		return mName;
	}

	/**
	 * nt must be non-null; names are compared, so "Unknown-0" and "Unknown-20" are not equal.
	 */
	public boolean equalsTo(MaaNetworkType nt) {
		return mName.equals(nt.getName());
	}

	/**
	 * 获取当前的网络类型
	 */
	public static MaaNetworkType getCurrentNetworkType(Context ctx) {

		try {
			NetworkInfo ni = MatoUtil.getConnectivityManager(ctx).getActiveNetworkInfo();

			// No active network, or one that is not yet connected, is reported as plain "Unknown".
			if ((ni == null) || (!ni.isConnected())) {
				return new MaaNetworkType("Unknown");
			}

			switch (ni.getType()) {
			case ConnectivityManager.TYPE_MOBILE: {

				String s = "";
				TelephonyManager tm = MatoUtil.getTelephonyManager(ctx);
				int type = tm.getNetworkType();

				switch (type) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					s = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					s = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					s = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					s = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					s = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					s = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					s = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					s = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					s = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					s = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					s = "3G";
					break;
				// Raw numeric codes sit beside the named constants and feed the same name set that
				// getSimpleType reads.
				case 11:
					s = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					s = "LTE";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					s = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					s = "3G";
					break;
				case 16:
					s = "2G";
					break;
				case 17:
					s = "3G";
					break;
				case 18:
					s = "Unknown-18";
					break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					s = "Unknown-" + type;
					break;
				default:
					s = "Unknown-" + type;
					break;
				}
				return new MaaNetworkType(s);
			}
			case ConnectivityManager.TYPE_WIFI: {
				return new MaaNetworkType("WIFI");
			}
			// Other connection types get an underscore, "Unknown_" plus the type code, unlike the
			// hyphenated mobile names; both map to NETWORK_NONE.
			default: {
				return new MaaNetworkType("Unknown_" + ni.getType());
			}

			}

		} catch (Exception e) {

		}
		// Reached when a lookup throws, for example a SecurityException without network-state
		// permission, so callers never see an exception.
		return new MaaNetworkType("Unknown");

	}

	/**
	 * Turns a category back into a label; NETWORK_4G prints as "LTE", and NETWORK_NONE or any
	 * other value prints as "UNKNOWN".
	 */
	public static String toString(int networkType) {
		String type = "UNKNOWN";

		switch (networkType) {
		case NETWORK_WIFI:
			type = "WIFI";
			break;
		case NETWORK_2G:
			type = "2G";
			break;
		case NETWORK_3G:
			type = "3G";
			break;
		case NETWORK_4G:
			type = "LTE";
			break;
		default:
			break;
		}

		return type;
	}

	public static boolean isMobileNetwork(int networkType) {
		boolean res = false;

		switch (networkType) {
		case NETWORK_2G:
		case NETWORK_3G:
		case NETWORK_4G:
			res = true;
			break;
		default:
			break;
		}

		return res;
	}
}

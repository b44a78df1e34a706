/*
 * Points WebView traffic at a given host and port, or clears that setting, using reflection into
 * framework internals chosen by Build.VERSION.SDK_INT. Both setProxy and resetProxy first adjust
 * the JVM http and https proxy system properties through SystemPropertyHelper and then take one
 * branch: API 20 and above calls onReceive on registered ProxyChangeListener receivers, API 19
 * does the same with a ProxyProperties extra, API 14 to 18 sends a message to WebViewCore, and
 * below 14 only the reset path edits the request queue. setProxy swallows every Throwable and
 * returns false on failure, while resetProxy lets exceptions reach its caller.
 */
package com.tm.sdk.proxy;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.util.ArrayMap;

import com.tm.sdk.utils.MatoLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class WebviewProxySetting {
	// Message id sent to WebViewCore to signal a proxy change
	static final int PROXY_CHANGED = 0xC1;
	private static final String TAG = "ProxySettings";

	/**
	 * Holds the previous proxy property values in static fields so resetProperty can put them
	 * back; each setProperty call overwrites those saved values.
	 */
	private static class SystemPropertyHelper {

		private static final String HTTP_PROXY_HOST = "http.proxyHost";
		private static final String HTTP_PROXY_PORT = "http.proxyPort";
		private static final String HTTPs_PROXY_HOST = "https.proxyHost";
		private static final String HTTPs_PROXY_PORT = "https.proxyPort";

		private static String defaultHttpHost;
		private static String defaultHttpPort;
		private static String defaultHttpsHost;
		private static String defaultHttpsPort;

		/**
		 * Saves the current four properties before overwriting them; a null host becomes "" and
		 * the port is written as decimal text, e.g. 8080 becomes "8080".
		 */
		public static void setProperty(String host, int port) {
			defaultHttpHost = System.getProperty(HTTP_PROXY_HOST);
			defaultHttpPort = System.getProperty(HTTP_PROXY_PORT);
			defaultHttpsHost = System.getProperty(HTTPs_PROXY_HOST);
			defaultHttpsPort = System.getProperty(HTTPs_PROXY_PORT);

			System.setProperty(HTTP_PROXY_HOST, host != null ? host : "");
			System.setProperty(HTTP_PROXY_PORT, "" + port);
			System.setProperty(HTTPs_PROXY_HOST, host == null ? "" : host);
			System.setProperty(HTTPs_PROXY_PORT, "" + port);
		}

		/**
		 * Restores the values captured by the latest setProperty call, removing any property that
		 * was absent at that time.
		 */
		public static void resetProperty() {
			resetValue(HTTP_PROXY_HOST, defaultHttpHost);
			resetValue(HTTP_PROXY_PORT, defaultHttpPort);
			resetValue(HTTPs_PROXY_HOST, defaultHttpsHost);
			resetValue(HTTPs_PROXY_PORT, defaultHttpsPort);
		}

		/**
		 * Removes all four properties rather than restoring earlier values.
		 */
		public static void cleanProperty() {
			resetValue(HTTP_PROXY_HOST, null);
			resetValue(HTTP_PROXY_PORT, null);
			resetValue(HTTPs_PROXY_HOST, null);
			resetValue(HTTPs_PROXY_PORT, null);
		}

		// A null value removes the property.
		private static void resetValue(String key, String value) {
			if (value == null) {
				System.getProperties().remove(key);
			} else {
				System.setProperty(key, value);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public static void resetProxy(Context ctx) throws Exception {

		int sdkVersion = Build.VERSION.SDK_INT;

		boolean result = false;
		// Properties are removed before the branch, so on every API level the JVM proxy properties
		// end up absent even if the WebView reset fails.
		SystemPropertyHelper.cleanProperty();

		// Exceptions from the KitKat, ICS and Froyo branches propagate out of resetProxy; the API
		// 20+ branch catches its own.
		if (sdkVersion >= 20) {
			result = resetLollilopProxy(ctx);
		} else if (sdkVersion >= 19) {
			result = resetKitKatWebViewProxy(ctx);
		} else if (sdkVersion >= 14) {
			result = resetICSProxy(ctx);
		} else {
			result = resetFroyoProxy(ctx);
		}

		MatoLog.d(TAG, new StringBuilder().append("webview reset proxy ").append(result ? "success" : "failture").toString());
	}

	@SuppressWarnings("rawtypes")
	public static boolean setProxy(Context ctx, String host, int port) {

		int sdkVersion = Build.VERSION.SDK_INT;

		boolean result = false;
		try {
			// The properties are set before the branch and stay set even when no branch runs or
			// the branch fails; below API 14 no branch matches and the result stays false.
			SystemPropertyHelper.setProperty(host, port);

			if (sdkVersion >= 20) {
				// host and port are not used inside this call; the only proxy values set
				// beforehand are the system properties written just above.
				result = setLoolilopProxy(ctx, host, port);
			} else if (sdkVersion >= 19) {
				result = setKitKatWebViewProxy(ctx, host, port);
			} else if (sdkVersion >= 14) {
				result = setICSProxy(host, port);
			}
		} catch (Throwable e) {
			MatoLog.e(TAG, "error setting up webkit proxying: " + e.getMessage());
			e.printStackTrace();
		}
		MatoLog.d(TAG, new StringBuilder().append("webview set proxy ").append(result ? "success" : "failture").toString());
		return result;
	}

	/**
	 * Looks the field up only on the object's exact runtime class, not on superclasses, so an
	 * inherited field throws NoSuchFieldException.
	 */
	private static Object getDeclaredField(Object obj, String name) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Field field;
		field = obj.getClass().getDeclaredField(name);
		field.setAccessible(true);
		Object out = field.get(obj);
		return out;
	}

	/**
	 * Same exact-class lookup as getDeclaredField; the value is assigned as given, including null.
	 */
	private static void setDeclaredField(Object obj, String name, Object value) throws SecurityException, NoSuchFieldException, IllegalArgumentException,
			IllegalAccessException {
		Field field = obj.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(obj, value);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static Object invokeMethod(Object instance_or_name, String methodName, Object arg, Class... parameterTypes) throws Exception {
		Object result;
		Class c;

		if (instance_or_name instanceof Class)
			c = (Class) instance_or_name;

		else
			c = instance_or_name.getClass();

		if (parameterTypes != null) {
			Method method = c.getMethod(methodName, parameterTypes);
			result = method.invoke(instance_or_name, arg);
		} else {
			Method method = c.getMethod(methodName);
			result = method.invoke(instance_or_name);
		}

		return result;
	}

	/**
	 * Calls the static getInstance(Context) on the webkit Network class and reads its
	 * mRequestQueue field; used only by the Froyo reset path.
	 */
	private static Object getRequestQueue(Context ctx) throws Exception {
		Object ret = null;
		Class networkClass = Class.forName("android.webkit.Network");

		if (networkClass != null) {
			Object networkObj = invokeMethod(networkClass, "getInstance", ctx, Context.class);

			if (networkObj != null) {
				ret = getDeclaredField(networkObj, "mRequestQueue");
			}
		}
		return ret;
	}

	/**
	 * Clears the queue's proxy host field; true only when a request queue object was obtained.
	 */
	private static boolean resetFroyoProxy(Context ctx) throws Exception {
		boolean ret = false;
		Object requestQueueObject = getRequestQueue(ctx);
		if (requestQueueObject != null) {
			setDeclaredField(requestQueueObject, "mProxyHost", null);
			ret = true;
		}

		return ret;
	}

	/**
	 * Builds a ProxyProperties with the host, port and a null third argument and passes it to
	 * WebViewCore's static message sender under PROXY_CHANGED; any reflection failure throws to
	 * setProxy, which catches it.
	 */
	private static boolean setICSProxy(String host, int port) throws ClassNotFoundException, NoSuchMethodException, IllegalArgumentException, InstantiationException,
			IllegalAccessException, InvocationTargetException {

		boolean ret = false;
		String webViewCoreStr = "android.webkit.WebViewCore";
		String proxyPropertiesStr = "android.net.ProxyProperties";
		@SuppressWarnings("rawtypes")
		Class webViewCoreClass = null;
		@SuppressWarnings("rawtypes")
		Class proxyPropertiesClass = null;
		webViewCoreClass = Class.forName(webViewCoreStr);
		proxyPropertiesClass = Class.forName(proxyPropertiesStr);

		if (webViewCoreClass != null && proxyPropertiesClass != null) {

			Method sendStaticMessage = webViewCoreClass.getDeclaredMethod("sendStaticMessage", new Class[]{Integer.TYPE, Object.class});
			Constructor proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(new Class[]{String.class, Integer.TYPE, String.class});

			sendStaticMessage.setAccessible(true);
			proxyPropertiesConstructor.setAccessible(true);

			Object properties = proxyPropertiesConstructor.newInstance(host, port, null);
			sendStaticMessage.invoke(null, PROXY_CHANGED, properties);

			ret = true;
		}
		return ret;
	}

	private static boolean resetICSProxy(Context ctx) throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {

		boolean ret = false;
		String webViewCoreStr = "android.webkit.WebViewCore";
		String proxyPropertiesStr = "android.net.ProxyProperties";
		@SuppressWarnings("rawtypes")
		Class webViewCoreClass = null;
		@SuppressWarnings("rawtypes")
		Class proxyPropertiesClass = null;

		webViewCoreClass = Class.forName(webViewCoreStr);
		proxyPropertiesClass = Class.forName(proxyPropertiesStr);

		if (webViewCoreClass != null && proxyPropertiesClass != null) {

			Method sendStaticMessage = webViewCoreClass.getDeclaredMethod("sendStaticMessage", new Class[]{Integer.TYPE, Object.class});
			Constructor proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(new Class[]{String.class, Integer.TYPE, String.class});

			sendStaticMessage.setAccessible(true);
			proxyPropertiesConstructor.setAccessible(true);

			// Sends PROXY_CHANGED with a null payload in place of a ProxyProperties object.
			sendStaticMessage.invoke(null, PROXY_CHANGED, null);

			ret = true;
		}

		return ret;
	}

	// Delivers a proxy-change broadcast directly to the app's registered ProxyChangeListener receivers.
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean setLoolilopProxy(Context ctx, String host, int port) {
		// ret becomes true once the receiver maps are walked without an exception, even if no
		// matching receiver exists; any exception is caught and yields false.
		boolean ret = false;

		try {
			Field mLoadedApkField = Class.forName("android.app.Application").getDeclaredField("mLoadedApk");
			mLoadedApkField.setAccessible(true);
			// mLoadedApk is read from ctx as an Application field, so ctx must be the Application
			// object; any other Context makes the read throw and this method return false.
			Object mloadedApk = mLoadedApkField.get(ctx);

			Field mReceiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
			mReceiversField.setAccessible(true);
			ArrayMap mReceivers = (ArrayMap) mReceiversField.get(mloadedApk);

			// mReceivers maps each registering context to its receivers; every receiver under
			// every context is checked, and each match gets its own onReceive call.
			for (Object receiverMap : mReceivers.values()) {
				for (Object rec : ((ArrayMap) receiverMap).keySet()) {
					Class clazz = rec.getClass();
					if (clazz.getName().contains("ProxyChangeListener")) {

						MatoLog.d(TAG, "found ProxyChangeListener");
						Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
						// The intent carries only the action and no proxy extra.
						Intent intent = new Intent("android.intent.action.PROXY_CHANGE");

						onReceiveMethod.invoke(rec, ctx, intent);
					}
				}
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	@SuppressWarnings("rawtypes")
	private static boolean setKitKatWebViewProxy(Context ctx, String host, int port) throws ClassNotFoundException, NoSuchFieldException, SecurityException,
			IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException {
		boolean ret = false;

		Field mLoadedApkField = Class.forName("android.app.Application").getDeclaredField("mLoadedApk");
		mLoadedApkField.setAccessible(true);
		Object mloadedApk = mLoadedApkField.get(ctx);

		Field mReceiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
		mReceiversField.setAccessible(true);
		Map mReceivers = (Map) mReceiversField.get(mloadedApk);

		for (Object receiverMap : mReceivers.values()) {
			for (Object rec : ((Map) receiverMap).keySet()) {
				Class clazz = rec.getClass();

				if (!clazz.getName().contains("ProxyChangeListener")) {
					continue;
				}

				MatoLog.d(TAG, "found ProxyChangeListener");
				Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);

				Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
				Constructor proxyPropertiesConstructor = Class.forName("android.net.ProxyProperties")
						.getConstructor(String.class, int.class, String.class);
				proxyPropertiesConstructor.setAccessible(true);
				// A null host becomes "", so on the reset path the receiver gets a ProxyProperties
				// with host "" and port 0.
				Object properties = proxyPropertiesConstructor.newInstance(host != null ? host : "", port, null);
				intent.putExtra("proxy", (Parcelable) properties);

				// Trace for setProxy(ctx, "h", 8080): setProxy has already set h and 8080 and
				// saved the earlier values; this call saves h and 8080 as the new defaults, and
				// resetProperty below restores h and 8080. On the reset path host is null, so the
				// properties removed by resetProxy stay removed.
				if (host != null)
					SystemPropertyHelper.setProperty(host, port);
				onReceiveMethod.invoke(rec, ctx, intent);
				if (host != null)
					SystemPropertyHelper.resetProperty();

				ret = true;
				return ret;
			}
		}

		return ret;

	}

	/**
	 * Passes a null host and port 0; the API 20 path ignores both, so reset differs from set only
	 * in the system properties cleared beforehand by resetProxy.
	 */
	private static boolean resetLollilopProxy(Context ctx) {
		return setLoolilopProxy(ctx, null, 0);
	}

	/**
	 * Passes a null host, which skips the system property changes and sends a ProxyProperties with
	 * host "" and port 0.
	 */
	private static boolean resetKitKatWebViewProxy(Context ctx) throws ClassNotFoundException, NoSuchFieldException, SecurityException, IllegalArgumentException,
			IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException {
		return setKitKatWebViewProxy(ctx, null, 0);
	}

}

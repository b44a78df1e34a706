/*
 * Reports one SDK event to the PMS host, with the event kind set by the type constant given at
 * construction. type selects both the endpoint in buildUrl and the form fields in
 * buildRequestBody. arg0 and arg1 are escaped and placed into a hand-built JSON string by
 * getDataEntity. Only failures reach the listener; a successful reply is ignored.
 */
package com.tm.sdk.task;

import com.tm.sdk.config.BaseConfig;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import com.tm.sdk.proxy.Proxy;

/**
 * SDK事件上报
 */
public class SDKReportTask extends BaseTask {

	public interface Listener {
		void onResponseFailture();
	}

	private int type;
	private int isXiaowo;
	private String arg0;
	private String arg1;

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public static final int TYPE_CALLBACK = 0;

	public static final int TYPE_RETURNCODE = 1;

	public static final int TYPE_APP_FRONT = 2;

	public static final int TYPE_APP_BACK = 3;

	public static final int TYPE_TMWEBVIEW_URL = 4;

	public SDKReportTask(int type, int isXiaowo, String arg0, String arg1) {
		super(SDKReportTask.class.getSimpleName());

		this.type = type;
		this.isXiaowo = isXiaowo;
		this.arg0 = arg0;
		this.arg1 = arg1;
	}

	@Override
	protected String buildUrl() {

		String url;
		// TYPE_CALLBACK and TYPE_RETURNCODE share reportPublicAppEvent; every other value, unknown
		// ones included, goes to webReqAccess.
		switch (type) {
		case TYPE_CALLBACK:
			url = BaseConfig.getInstance().getPmsHost() + "/pms/is/app/reportPublicAppEvent";
			break;

		case TYPE_RETURNCODE:
			url = BaseConfig.getInstance().getPmsHost() + "/pms/is/app/reportPublicAppEvent";
			break;

		default:
			url = BaseConfig.getInstance().getPmsHost() + "/pms/is/app/webReqAccess";
			break;
		}
		return url;
	}

	@Override
	protected int getMethod() {
		return 1;
	}

	@Override
	protected void onResponseSuccess(String content) {
	}

	@Override
	protected void onResponseFailture(String content, int statusCode) {
		if (listener != null) {
			listener.onResponseFailture();
		}
	}

	@Override
	protected RequestBody buildRequestBody() {
		FormBody.Builder builder = new FormBody.Builder();

		// Only the two public-event types add clientInfo, name and a type code of "1" or "2"; the
		// others send just the data field.
		if (type == TYPE_CALLBACK) {

			builder.add("clientInfo", Proxy.getWspxClientInfo()).add("name", arg0).add("type", "1").add("eventSource", "wangsu");

		} else if (type == TYPE_RETURNCODE) {

			builder.add("clientInfo", Proxy.getWspxClientInfo()).add("name", arg0).add("type", "2").add("eventSource", "wangsu");
		}

		builder.add("data", getDataEntity());

		return builder.build();
	}

	private String getDataEntity() {
		StringBuilder builder = new StringBuilder();

		String data = "";

		try {
			// Example: TYPE_APP_FRONT with arg0 t1 and arg1 id gives
			// {"type":"app_front","token":"t1","identity":"id"}. TYPE_RETURNCODE and unknown types
			// leave the builder empty, so data is sent as an empty string.
			switch (type) {
			case TYPE_CALLBACK:
				builder.append("{\"type\":\"webview_cb\",");
				builder.append("\"content\":\"" + escape(arg1) + "\"}");
				break;

			case TYPE_RETURNCODE:
				break;

			case TYPE_APP_FRONT:
				builder.append("{\"type\":\"app_front\",");
				builder.append("\"token\":\"" + escape(arg0) + "\",");
				builder.append("\"identity\":\"" + escape(arg1) + "\"}");
				break;

			case TYPE_APP_BACK:
				builder.append("{\"type\":\"app_back\",");
				builder.append("\"token\":\"" + escape(arg0) + "\",");
				builder.append("\"identity\":\"" + escape(arg1) + "\"}");
				break;

			case TYPE_TMWEBVIEW_URL:
				builder.append("{\"type\":\"webview_url\",");
				builder.append("\"content\":");
				builder.append("{\"url\":\"" + escape(arg0) + "\",");
				builder.append("\"clientInfo\":\"" + escape(arg1) + "\"}}");
				break;

			default:
				break;
			}

			data = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	private static String escape(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}

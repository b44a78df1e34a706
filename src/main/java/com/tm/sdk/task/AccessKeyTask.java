/*
 * Fetches fresh access credentials by POST to the configured DS host. The body is the shared
 * client-info JSON with mode-1 order fields, hook and error flags, traffic counters and recorded
 * auth failure times added. The reply is DES-decoded with a fixed key. Its five credential fields
 * are written into the agent configuration, the access-key timer is cancelled, and the listener
 * receives the new timeout. Decode and parse errors reach the listener as failures.
 */
package com.tm.sdk.task;

import android.util.Base64;

import com.tm.sdk.config.BaseConfig;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import com.tm.sdk.model.AccessKeyManager;
import com.tm.sdk.model.AuthState;
import com.tm.sdk.model.GeneralState;
import com.tm.sdk.proxy.Agent;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.MatoUtil;
import com.tm.sdk.utils.SdkMode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessKeyTask extends BaseTask {

    private static final String TAG = "AccessKeyTask";
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public AccessKeyTask() {
        super(AccessKeyTask.class.getSimpleName());
    }

    @Override
    protected String buildUrl() {
        return BaseConfig.getInstance().getDsHost()+"/frontoffice/ql.js";
    }

    @Override
    protected int getMethod() {
        return HTTP_POST;
    }

    @Override
    protected void onResponseSuccess(String response) {

        try {
            // The key comes from Base64-decoding a constant on every response. If decoding or JSON
            // parsing throws, the catch below reports the exception text to the listener.
            byte[] desKeyBytes = Base64.decode("ZkcUB6TxGLVjYqlQVCQsJVM5RuWNB6LvFbCgr6IcVAQ=".getBytes(), Base64.NO_WRAP);
            String responseStr = DesUtil.decode(desKeyBytes, response);
            JSONObject jsonObject = new JSONObject(responseStr);

            // optString gives an empty string for an absent field, so an incomplete reply stores
            // empty credentials instead of failing.
            String wspxkey = jsonObject.optString("l11l11l11");
            String wspxTimeout = jsonObject.optString("l1l1l1l1");
            String wspxSecure = jsonObject.optString("l1l11l111");
            String wspxAccess = jsonObject.optString("l111l11l1");
            String wspxSecret = jsonObject.optString("ll1ll1ll1");

            Agent.getMaaConfig().setAccessKey(wspxkey);
            Agent.getMaaConfig().setAccessKeyTimeout(wspxTimeout);
            Agent.getMaaConfig().setAccessSecure(wspxSecure);
            Agent.getMaaConfig().setAccessSecret(wspxSecret);
            Agent.getMaaConfig().setAccess(wspxAccess);

            // Reached only after all five setters run; an exception before this point leaves the
            // timer as it was.
            AccessKeyManager.cancelTimer();

            if (listener != null) {
                // The timeout is passed on exactly as received, which may be an empty string.
                listener.onResponseSuccess(wspxTimeout);
            }
        } catch (Exception e) {
           e.printStackTrace();
           if (listener != null) {
               listener.onResponseFailture(e.toString());
           }
        }
    }

    @Override
    protected void onResponseFailture(String msg,int statusCode) {
        if (listener != null) {
            listener.onResponseFailture(msg);
        }
    }

    @Override
    protected RequestBody buildRequestBody() {

        JSONObject body = BusinessUtil.getClientInfoJson();
        long[] values = MatoUtil.readStatsFile(BusinessUtil.getWspxContext());
        RequestBody requestBody = null;
        try {
            // Order fields are added only in mode 1. When the general state is null, empty strings
            // go out for order status, auth result and pId, and isXiaowo is left out.
            if (SdkMode.getMode() == 1) {

                GeneralState generalState = BusinessUtil.getGeneralState();
                if (generalState != null) {
                    String OrderStatus = "";
                    String AuthResult = "";

                    // Order status and auth result are filled only when isXiaowo is 1. For
                    // example, isXiaowo 0 sends "" for both but still sends its pId.
                    if (generalState.getGeneralIsXiaowo() == 1) {
                        OrderStatus = String.valueOf(generalState.getGeneralXiaowoOrderStatus());
                        AuthResult = generalState.getGeneralXiaowoAuthResult();
                    }
                    body.put("isXiaowo", generalState.getGeneralIsXiaowo());
                    body.put("xiaowoOrderStatus", OrderStatus);
                    body.put("xiaowoAuthResult", AuthResult);
                    body.put("pId", generalState.getGeneralXiaowoPID());
                } else {
                    body.put("xiaowoOrderStatus", "");
                    body.put("xiaowoAuthResult", "");
                    body.put("pId", "");
                }
            }
            body.put("hookEnabled",BusinessUtil.isHookEnabled());
            body.put("errorCode", Agent.getErrorCode());
            // Index 0 of the stats values is sent as inbound traffic and index 1 as outbound.
            body.put("trafficInSize", values[0]);
            body.put("trafficOutSize", values[1]);
            JSONArray jsonArray = new JSONArray();
            final AuthState authState = BusinessUtil.getSavedBaseConfig().getAuthState();
            if (authState != null) {
                List<String> stringList = authState.getAuthFailTimeList();
                for (int i = 0; i < stringList.size(); i++) {
                    jsonArray.put(stringList.get(i));
                }
            }
            body.put("authFailTime", jsonArray);

            // If any step above throws, requestBody stays null; BaseTaskExcutor then sends nothing
            // and neither callback runs.
            requestBody = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), body.toString());
        } catch (Exception e) {
          e.printStackTrace();
        }
        return requestBody;
    }

    public interface Listener {
        void onResponseSuccess(String timeout);
        void onResponseFailture(String msg);
    }
}

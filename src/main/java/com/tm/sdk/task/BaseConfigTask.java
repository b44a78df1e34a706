/*
 * Requests the base configuration by POST to a fixed URL and hands the returned configuration
 * string to the saved base config. The request body matches the one the auth and access-key tasks
 * build, except that traffic counters are read with the Context given at construction. The reply
 * is DES-decoded with the same constant key AuthTask uses and is rejected only on an explicit
 * success:false. Any decode or parse error reaches the listener as a failure carrying the
 * exception text.
 */
package com.tm.sdk.task;

import android.content.Context;
import android.util.Base64;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import com.tm.sdk.model.AuthState;
import com.tm.sdk.model.GeneralState;
import com.tm.sdk.proxy.Agent;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.MatoConstant;
import com.tm.sdk.utils.MatoLog;
import com.tm.sdk.utils.MatoUtil;
import com.tm.sdk.utils.SdkMode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseConfigTask extends BaseTask {

    private static final String TAG = "BaseConfigJob";

    private Listener listener;
    /**
     * Used only to read the traffic stats file when the request body is built.
     */
    private Context context;

    public BaseConfigTask(Context context) {
        super(BaseConfigTask.class.getSimpleName());
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String buildUrl() {
        return MatoConstant.BASECONFIG_URL;
    }

    @Override
    protected int getMethod() {
        return HTTP_POST;
    }

    @Override
    protected void onResponseFailture(String msg, int statusCode) {
        // The status code is dropped; the listener gets only the message.
        if (listener != null) {
            listener.onResponseFailture(msg);
        }
    }

    @Override
    protected void onResponseSuccess(String response) {

        try {
            // This is the same encoded constant AuthTask holds separately, so changing one does
            // not change the other.
            byte[] desKeyBytes = Base64.decode("Y29wyR0iK0THK3LfGRLpLA7fv3TjM9Z0TTDgPZPgMp==".getBytes(), Base64.NO_WRAP);
            String responseStr = DesUtil.decode(desKeyBytes, response);
            MatoLog.d(TAG, "human readable response: " + responseStr);

            JSONObject jsonObject = new JSONObject(responseStr);

            // A reply counts as failed only when success is present and false. The listener then
            // receives errorMsg, or "" when it is absent.
            if (jsonObject.has("success") ? !jsonObject.getBoolean("success") : false) {
                if (listener != null) {
                    listener.onResponseFailture(jsonObject.optString("errorMsg", ""));
                }
                return;
            }

            // configuration must be present; getString throws otherwise, and the catch below turns
            // that into a failure.
            String config = jsonObject.getString("configuration");
            // The configuration is stored before the listener is told, so the listener can already
            // read it.
            BusinessUtil.getSavedBaseConfig().onNewConfiguration(config);
            if (listener != null) {
                // On success the listener always receives the literal "success".
                listener.onResponseSuccess("success");
            }
        } catch (Exception e) {
           e.printStackTrace();
           if (listener != null) {
               // e.toString includes the exception class name as well as its message.
               listener.onResponseFailture(e.toString());
           }
        }
    }

    @Override
    protected RequestBody buildRequestBody() {

        JSONObject body = BusinessUtil.getClientInfoJson();
        long[] values = MatoUtil.readStatsFile(context);
        RequestBody requestBody = null;
        try {
            // Mode-1 order fields follow the same rules as in AccessKeyTask and AuthTask,
            // including empty strings when the general state is null.
            if (SdkMode.getMode() == 1) {

                GeneralState generalState = BusinessUtil.getGeneralState();
                if (generalState != null) {
                    String OrderStatus = "";
                    String AuthResult = "";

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

            MatoLog.d(TAG, "baseConfig request: " + body.toString());

            // A thrown exception leaves requestBody null, and the executor then skips the POST
            // without any callback.
            requestBody = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), body.toString());
        } catch (Exception e) {
           e.printStackTrace();
        }
        return requestBody;
    }

    public interface Listener {

        void onResponseSuccess(String code);

        void onResponseFailture(String msg);
    }

}

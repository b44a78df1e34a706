/*
 * Sends the authentication POST to the auth micro host and applies the reply across the SDK's
 * saved state. The request carries the same client-info, order, traffic and failure-time payload
 * as the other tasks. A DES-decoded reply passes unless it holds an explicit success:false. The
 * user token is then saved in two places, and the credentials and status go to the agent
 * configuration. In mode 1, order, service, package and SIM state are updated. The optimization
 * policy is normalised before the whole configuration is stored and the listener notified.
 * Failures are recorded in AuthState with a numeric code.
 */
package com.tm.sdk.task;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tm.sdk.config.BaseConfig;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import com.tm.sdk.model.AccessKeyManager;
import com.tm.sdk.model.AuthState;
import com.tm.sdk.model.GeneralState;
import com.tm.sdk.proxy.Agent;
import com.tm.sdk.proxy.SavedState;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.DesUtil;
import com.tm.sdk.utils.MatoLog;
import com.tm.sdk.utils.MatoUtil;
import com.tm.sdk.utils.SdkMode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthTask extends BaseTask {
    private static final String TAG = "AuthTask";

    private Listener listener;
    /**
     * Receives the user token and, after a successful reply, the rewritten configuration string.
     */
    private final SavedState savedState;
    /**
     * Configuration text from the last successful reply. It is null until then, and failures leave
     * it unchanged.
     */
    private String configuration;

    public AuthTask(SavedState savedState) {
        super(AuthTask.class.getSimpleName());
        this.savedState = savedState;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getConfiguration() {
        return configuration;
    }

    @Override
    protected String buildUrl() {
        return BaseConfig.getInstance().getAuthMicroHost() + "/micro/is/app/getAuthConfigInfo";
    }

    @Override
    protected int getMethod() {
        return HTTP_POST;
    }

    @Override
    protected void onResponseFailture(String msg, int statusCode) {
        AuthState authState = BusinessUtil.getSavedBaseConfig().getAuthState();
        if (authState != null) {
            // Null or empty messages become "null message", so the length check and substring
            // below always have text.
            if (TextUtils.isEmpty(msg)) {
                msg = "null message";
            }
            // Reasons are capped at 50 characters; for example, a 120-character message keeps its
            // first 50. Code 1 is used for failures reported by the executor, and code 2 for a
            // reply with success false.
            String reason = msg.length() > 50 ? msg.substring(0, 50) : msg;
            authState.onAuthFailed(1, DesUtil.urlEncode(reason, "UnsupportedEncodingException"));
        }

        if (listener != null) {
            // The listener receives the full message, or the replacement text, not the truncated
            // reason.
            listener.onResponseFailture(msg);
        }
    }

    @Override
    protected void onResponseSuccess(String response) {

        try {
            byte[] desKeyBytes = Base64.decode("Y29wyR0iK0THK3LfGRLpLA7fv3TjM9Z0TTDgPZPgMp==".getBytes(), Base64.NO_WRAP);
            String responseStr = DesUtil.decode(desKeyBytes, response);

            // the decoded response carries the user token and access secrets, so only its arrival is logged
            MatoLog.d(TAG, "human readable response received");

            JSONObject jsonObject = new JSONObject(responseStr);
            AuthState authState = BusinessUtil.getSavedBaseConfig().getAuthState();
            // Only an explicit false counts as failure. A reply without the key, or with success
            // true, goes on to parsing.
            if (jsonObject.has("success") ? !jsonObject.getBoolean("success") : false) {
                if (authState != null) {
                    authState.onAuthFailed(2, "");
                }
                if (listener != null) {
                    listener.onResponseFailture(jsonObject.optString("errorMsg", ""));
                }
                return;
            }

            // The configuration and userInfo values are JSON held as strings, so each is parsed
            // again. A missing key throws JSONException, which ends processing with no listener
            // call and no AuthState update.
            JSONObject config = new JSONObject(jsonObject.getString("configuration"));
            JSONObject userInfo = new JSONObject(config.getString("userInfo"));
            String userInfoToken = userInfo.getString("token");

            // The token is kept both in the SavedState passed in and in the saved base config.
            savedState.saveUserInfoToken(userInfoToken);
            BusinessUtil.getSavedBaseConfig().saveUserInfoToken(userInfoToken);

            // wspxStatus defaults to -1 when absent, and the other credential fields default to
            // empty strings.
            int wspxStatus = userInfo.optInt("wspxStatus", -1);
            String wspxkey = userInfo.optString("l11l11l11");
            String wspxTimeout = userInfo.optString("l1l1l1l1");
            String wspxSecure = userInfo.optString("l1l11l111");
            String wspxAccess = userInfo.optString("l111l11l1");
            String wspxSecret = userInfo.optString("ll1ll1ll1");

            Agent.getMaaConfig().setWspxStatus(wspxStatus);
            Agent.getMaaConfig().setAccessKey(wspxkey);
            Agent.getMaaConfig().setAccessKeyTimeout(wspxTimeout);
            Agent.getMaaConfig().setAccessSecure(wspxSecure);
            Agent.getMaaConfig().setAccess(wspxAccess);
            Agent.getMaaConfig().setAccessSecret(wspxSecret);
            AccessKeyManager.cancelTimer();

            // These stay -1 unless mode 1 reads a previous value. oldServiceStatus also stays -1
            // when the reply has no serviceStatus.
            int oldState = -1;
            int oldServiceStatus = -1;
            int curState = -1;
            if (SdkMode.getMode() == 1) {
                // The previous status is captured before it is overwritten, so the change can be
                // judged after the listener runs.
                oldState = BusinessUtil.getGeneralState().getGeneralStatus();
                // In mode 1, orderStatus is required: getInt throws when it is absent, and
                // processing stops before the policy and configuration are stored.
                int orderStatus = userInfo.getInt("orderStatus");
                BusinessUtil.getGeneralState().saveGeneralStatus(orderStatus);

                if (!userInfo.isNull("serviceStatus")) {
                    oldServiceStatus = BusinessUtil.getGeneralState().getGeneralServiceStatus();
                    // The value is read only when present and not null; optInt falls back to 0 if
                    // it cannot be read as an int.
                    int serviceStatus = userInfo.optInt("serviceStatus", 0);
                    BusinessUtil.getGeneralState().saveGeneralServiceStatus(serviceStatus);
                }

                // Order status 0 forces service status to 0 and overrides a serviceStatus saved
                // just above. For example, orderStatus 0 with serviceStatus 1 stores 0.
                if (orderStatus == 0) {
                    BusinessUtil.getGeneralState().saveGeneralServiceStatus(0);
                }

                if (!userInfo.isNull("packageId")) {
                    long packageId = userInfo.optLong("packageId", -1);
                    BusinessUtil.getGeneralState().saveGeneralPackageID(packageId);
                }

                if (!userInfo.isNull("simStatus")) {
                    int simStatus = userInfo.getInt("simStatus");
                    int oldSimStatus = BusinessUtil.getGeneralState().getGeneralSimStatus();
                    // Both the new and the stored SIM status are handed over together; this method
                    // does not store the new value itself.
                    BusinessUtil.checkSimStatusChange(simStatus, oldSimStatus);
                }
            }

            // The policy is itself a JSON string. Each network entry is normalised in turn: wifi
            // gets alwaysBackSource true and the cellular entries get false.
            JSONObject optimizationPolicy = new JSONObject(config.getString("optimizationPolicy"));
            optimizationPolicy = checkCachePeerParm(optimizationPolicy, "_2g", false);
            optimizationPolicy = checkCachePeerParm(optimizationPolicy, "_3g", false);
            optimizationPolicy = checkCachePeerParm(optimizationPolicy, "_4g", false);
            optimizationPolicy = checkCachePeerParm(optimizationPolicy, "wifi", true);
            config.put("optimizationPolicy", optimizationPolicy);

            // The adjusted config object replaces the original string, so optString then yields
            // the object's serialized text, including the normalised policy.
            jsonObject.put("configuration", config);
            configuration = jsonObject.optString("configuration", "");
            // Order of effects: AuthState success, SavedState update, listener, then the mode-1
            // change checks.
            if (authState != null) {
                authState.onAuthSucceed();
            }

            if (savedState != null) {
                savedState.onNewMaaConfiguration(configuration);
            }
            if (listener != null) {
                listener.onResponseSuccess();
            }

            // These checks run after the listener and compare the old values with those stored
            // above. curState is read back from GeneralState rather than taken from orderStatus.
            if (SdkMode.getMode() == 1) {
                MatoUtil.judgeServiceStatusChanged(oldServiceStatus, BusinessUtil.getGeneralState().getGeneralServiceStatus());
                curState = BusinessUtil.getGeneralState().getGeneralStatus();
                BusinessUtil.judgeOrdercheckCallback(oldState, curState);
                BusinessUtil.startSchedualQueryRealTimeTraffic();
            }
        } catch (JSONException e) {
            MatoLog.e(TAG, "failed to parse json response: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            MatoLog.e(TAG, "failed to decode response: " + e.getMessage());
            e.printStackTrace();
        } catch (Throwable throwable) {
           throwable.printStackTrace();
        }
    }

    @Override
    protected RequestBody buildRequestBody() {
        Log.i(TAG, "the sdk version is :" + Agent.getVersion());
        JSONObject body = BusinessUtil.getClientInfoJson();
        long[] values = MatoUtil.readStatsFile(BusinessUtil.getWspxContext());
        RequestBody requestBody = null;
        try {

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
            JSONArray array = new JSONArray();
            final AuthState authState = BusinessUtil.getSavedBaseConfig().getAuthState();
            if (authState != null) {
                List<String> authFailTime = authState.getAuthFailTimeList();
                for (int i = 0; i < authFailTime.size(); i++) {
                    array.put(authFailTime.get(i));
                }
            }
            body.put("authFailTime", array);

            // The whole request body is written to the debug log.
            MatoLog.d(TAG, "auth request: " + body.toString());

            // If any step above throws, requestBody stays null and the executor sends nothing.
            requestBody = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), body.toString());
        } catch (Exception e) {
           e.printStackTrace();
        }
        return requestBody;
    }

    public interface Listener {

        void onResponseSuccess();

        void onResponseFailture(String msg);
    }

    /**
     * Parses the named network entry, which is stored as a JSON string. If its cachePeerPort reads
     * as "0", the port becomes 39900 and alwaysBackSource is set to the string "true" or "false".
     * The entry is then written back as a nested object. getString also turns a numeric 0 into
     * "0", so a numeric zero matches too. When the entry or its port is missing, the JSONException
     * is logged and the object comes back unchanged.
     */
    private JSONObject checkCachePeerParm(JSONObject jsonObject, String netWorkName, boolean alwaysBackSource) {
        try {
            JSONObject netWorkNameParm = new JSONObject(jsonObject.getString(netWorkName));
            if (netWorkNameParm.getString("cachePeerPort").equals("0")) {
                netWorkNameParm.put("cachePeerPort", 39900);
                netWorkNameParm.put("alwaysBackSource", String.valueOf(alwaysBackSource));
            }
            jsonObject.put(netWorkName, netWorkNameParm);
        } catch (JSONException e) {
            MatoLog.e(TAG, "failed to parse json response: " + e.getMessage());
            e.printStackTrace();
        }
        return jsonObject;
    }

}

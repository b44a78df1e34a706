/*
 * Timestamp callback that performs a login: once the server time arrives, it posts username,
 * hashed password, optional imei and `_t` as a signed form through the owner's shared helpers. The
 * raw JSON is delivered on code 0. All fields must be set before the object is handed to
 * fetchTimestamp.
 */
package tv.miroro.record.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONObject;

import tv.miroro.record.network.okhttp.OkHttpClientManager;
import tv.miroro.record.utils.MD5Digest;

class LoginTimestampCallback implements ApiActionImpl.TimeStampCallback
{
    ApiActionHandler handler;
    String username;
    String password;
    String imei;

    ApiActionImpl owner;

    public void onTimestamp(final String timestamp)
    {
        if (timestamp == null) {
            owner.notifyNetworkError(handler);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", username);
            // The password is sent as its MD5 hex digest, never as the plain value. It is hashed
            // inside the callback, so the field must still hold the plain password at that time.
            params.put("password", MD5Digest.md5Hex(password));
            params.put("_t", timestamp);
            if (imei != null) {
                params.put("imei", imei);
            }

            owner.addCommonParams(params);
            owner.addSignature(params);
            FormBody formBody = owner.buildFormBody(params);

            String url = MiroRoLuApiParams.apiBaseUrl + "api/acme-login.htm";
            
            OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
            	
                public void onFailure(Call call, IOException e)
                {
                    owner.notifyNetworkError(handler);
                }

                public void onResponse(Call call, Response response) throws IOException
                {
                	JSONObject jObject = owner.parseResponse(handler, response, null);
                    if (jObject != null)
                    {
                        owner.deliverResult(handler, jObject);
                    }
                }
            });
        }
    }
}

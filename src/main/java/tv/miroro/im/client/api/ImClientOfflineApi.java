/*
 * Tells the server this client is going offline by posting its current client id, and ignores the
 * reply.
 */
package tv.miroro.im.client.api;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.http.ImRequest;
import tv.miroro.im.client.http.ResponseCallback;

public class ImClientOfflineApi {

    /**
     * 主动离线接口
     */
    public static void deactivate() {
        Map<String, Object> params = new HashMap<>();
        String imClientId = ImClientExecutor.getImClientId();
        // With an empty id nothing is sent; both callback methods are left empty, so the success
        // or failure of the post is never reported.
        if (!imClientId.isEmpty()) {
            params.put("imClientId", imClientId);
            String apiUri = "/api/im/client/active/offline.htm";
            ImRequest.post(apiUri, params, new ResponseCallback() {
                @Override
                public void onResponse(String response) {

                }

                @Override
                public void onFailure(String response) {

                }
            });
        }
    }
}

/*
 * HttpClient that ignores the URL and parameters and answers every get or post synchronously, on
 * the caller's thread, with the same JSON body carrying code 600, a message and null data.
 */
package tv.miroro.im.client.dummy;

import java.util.Map;

import tv.miroro.im.client.http.HttpClient;
import tv.miroro.im.client.http.ResponseCallback;

public class DummyRequestHandler implements HttpClient {


    @Override
    public void get(String url, Map<String, Object> params, ResponseCallback responseCallback) {
        String res="\n" +
                "{\"code\":600,\"message\":\"访问失败了\",\"data\":null}";
        responseCallback.onResponse(res);
    }

    @Override
    public void post(String url, Map<String, Object> params, ResponseCallback responseCallback) {
        String res="\n" +
                "{\"code\":600,\"message\":\"访问失败了\",\"data\":null}";
        responseCallback.onResponse(res);
    }
}

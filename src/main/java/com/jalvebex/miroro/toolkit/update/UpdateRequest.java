/*
 * Sends a signed HTTP GET built from alternating key/value arguments and reports the outcome
 * through an ApiCallback. request appends the query string to the URL, buildParams drops empty
 * values and adds an appsig digest, and execute runs the OkHttp call through RxExecutor and maps
 * the status to callbacks.
 */
package com.jalvebex.miroro.toolkit.update;

import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.RequestParams;

import okhttp3.Request;
import okhttp3.Response;

import tv.miroro.zues.CryptoUtils;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.toolkit.task.BackgroundTask;
import tv.miroro.zues.toolkit.task.TaskCallback;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

public class UpdateRequest {
    /**
     * Example: request("h/x", cb, "a", "1", "b", "") calls "h/x?" plus the query for a=1 and
     * appsig. An odd argument count throws, the exception is caught and printed, and no callback
     * is made.
     */
    public static void request(String url, ApiCallback callback, Object... parms) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        try {
            if (! url.endsWith("?")) {
                url = String.format("%s?", url);
            }
            if (parms != null && parms.length > 0) {
                if (parms.length % 2 != 0) {
                    throw new IllegalArgumentException("Supplied arguments must be even");
                }
                RequestParams params = buildParams(url, parms);
                String query = params.toQueryString();
                url = String.format("%s%s", url, query);
            }
            execute(url, callback, EventThread.IO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrap parameters into RequestParams and add the "appsig" signature
     */
    private static RequestParams buildParams(String url, Object... args) {
        final int N = args.length;
        RequestParams params = new RequestParams();
        for (int i = 0; i < N; i += 2) {
            String key = String.valueOf(args[i]);
            String value = String.valueOf(args[i + 1]);
            // Empty values are left out of both the query and the signature.
            if (! StringUtils.isEmpty(value))
                params.put(key, value);
        }
        // appsig is the digest of the salt plus the query string built so far, before appsig
        // itself is added.
        String sequence = params.toQueryString();
        String salt = "YOUR_SIGN_SALT";
        String appsig = CryptoUtils.digest(salt + sequence);
        params.put("appsig", appsig);
        Logger.debug("UpdateUtil", "URL = " + url);
        return params;
    }

    private static void execute(String url, final ApiCallback callback, EventThread eventThread) throws Exception {
        RxExecutor.execute(eventThread, new BackgroundTask() {
            @Override
            public Object doInBackground(Object[] objects) {
                return doRequest(objects);
            }

            public ApiClient.HttpResponse doRequest(Object... objects) {
                Request request = new Request.Builder()
                        .header("User-Agent", StoragePaths.userAgent)
                        .url(url)
                        .build();
                ApiClient.HttpResponse response = new ApiClient.HttpResponse();
                try {
                    Response r = ApiClient.httpClient.newCall(request).execute();
                    response.code = r.code();
                    response.body = r.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, network or body read, is marked with code -1 and an empty
                    // body.
                    response.code = - 1;
                    response.body = "";
                }
                return response;
            }
        }, new TaskCallback<ApiClient.HttpResponse>() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onResult(ApiClient.HttpResponse response) {
                // A 200 reply with a non-empty body goes to onSuccess; code -1 goes through
                // onError; any other reply, including a 200 with an empty body, goes to onFailure
                // with -1, so the HTTP status is never passed on.
                if (response.code == 200 && ! StringUtils.isEmpty(response.body)) {
                    if (callback != null)
                        callback.onSuccess(response.body, null);
                } else if (response.code == - 1) {
                    onError();
                } else {
                    if (callback != null)
                        callback.onFailure(-1, response.body);
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onFailure(-1, "");
            }
        });
    }
}

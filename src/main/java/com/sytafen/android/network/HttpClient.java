/*
 * Runs GET and POST requests over HttpURLConnection, each on a new thread, and reports progress as
 * Android messages to a caller-supplied HttpHandler. The get and post methods all lead into
 * executeRequest, which fills in empty headers and params, takes a per-client sequential id,
 * registers a weakly held runner under that id and starts it. The runner builds the URL or body,
 * connects, reads status and body, and posts start, retry, success, failure or finish states, each
 * carrying the id and the current HttpResponse. A cancel flag, set through the runner's own
 * handleMessage, is checked between stages.
 */
package com.sytafen.android.network;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.ByteArrayBuffer;

public class HttpClient {

    public static enum Method {
        GET, POST
    }

    private final RequestOptions options = new RequestOptions();
    private int requestCounter = 0;

    /**
     * Weak references keep this map from holding a runner alive by themselves; HttpHandler removes
     * the entry when a request ends.
     */
    protected ConcurrentHashMap<Integer, WeakReference<Handler>> requestHandlers;

    public HttpClient() {
        requestHandlers = new ConcurrentHashMap<Integer, WeakReference<Handler>>();
    }

    public int get(String url, HttpHandler handler) {
        return executeRequest(Method.GET, url, null, null, handler);
    }

    public int get(String url, HttpParams params, HttpHandler handler) {
        return executeRequest(Method.GET, url, null, params, handler);
    }

    public int post(String url, HttpParams params, HttpHandler handler) {
        return executeRequest(Method.POST, url, null, params, handler);
    }

    /**
     * Returns the id at once while the work runs on the new thread; handler must be non-null,
     * since its client field is set here before any message can reach it.
     */
    protected int executeRequest(Method method, String url, HttpHeaders headers, HttpParams params, HttpHandler handler) {
        if (headers == null)
            headers = new HttpHeaders();
        if (params == null)
            params = new HttpParams();

        handler.client = this;

        final int requestId = nextRequestId();

        // Extends Handler so cancel messages can reach it and Runnable so it can run on its own
        // thread; its implicit no-argument Handler constructor needs a Looper on the thread
        // calling executeRequest.
        class HandlerRunnable extends Handler implements Runnable {
            private final Method method;
            private final HttpHeaders headers;
            private final HttpParams params;
            private final HttpHandler handler;
            private String requestUrl;

            private HttpResponse response;

            private String currentUrl;
            private boolean cancelled = false;
            /**
             * Kept across the recursive retries of performRequest, so the limit applies to the
             * whole request.
             */
            private int retryCount = 0;

            protected HandlerRunnable(Method method, String url, HttpHeaders headers, HttpParams params, HttpHandler handler) {
                this.method = method;
                this.requestUrl = url;
                this.headers = headers;
                this.params = params;
                this.handler = handler;
            }

            @Override
            public void run() {
                performRequest();
            }

            /**
             * Each attempt, retries included, restarts from requestUrl with a fresh HttpResponse.
             */
            private void performRequest() {
                currentUrl = requestUrl;
                response = new HttpResponse(requestId, method, currentUrl);

                HttpURLConnection connection = null;

                try {
                    // Appends the form-encoded params as a query string, so a URL ending in /p
                    // with q set to "a b" becomes .../p?q=a+b, and records that URL in the
                    // response.
                    if (method == Method.GET && !params.getParams().isEmpty()) {
                        currentUrl = currentUrl + "?" + params.encode();
                        response.url = currentUrl;
                    }

                    if (method == Method.POST) {
                        headers.add("Accept-Charset", options.charset);

                        // buildMultipart caches its result, so the body written later is the same
                        // one whose length is sent here.
                        if (params.hasFiles()) {
                            SimpleMultipart multipart = params.buildMultipart();
                            headers.add("Content-Type", multipart.getContentType());
                            headers.add("Content-Length", Long.toString(multipart.getContentLength()));
                        } else {
                            headers.add("Content-Type", "application/x-www-form-urlencoded;charset=" + options.charset);
                        }
                    }

                    // First of three cancel checks; here no connection exists yet, so only the
                    // finish state is sent and no start is ever reported.
                    if (cancelled) {
                        sendFinish();
                        return;
                    }

                    URL _url = new URL(currentUrl);
                    connection = (HttpURLConnection) _url.openConnection();

                    sendStart();

                    if (method == Method.GET) {
                        connection.setRequestMethod("GET");
                    } else if (method == Method.POST) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                    }

                    connection.setAllowUserInteraction(false);
                    connection.setReadTimeout(options.readTimeout);
                    connection.setConnectTimeout(options.connectTimeout);

                    for (Map.Entry<String, List<String>> header : headers.getHeaders().entrySet()) {
                        for (String value : header.getValue()) {
                            connection.addRequestProperty(header.getKey(), value);
                        }
                    }

                    if (cancelled) {
                        try {
                            connection.disconnect();
                        } catch (Exception e) {
                        }
                        sendFinish();
                        return;
                    }

                    // Read before anything is written or connect is called, because URLConnection
                    // refuses to return request properties once connected.
                    response.requestHeaders = connection.getRequestProperties();

                    if (method == Method.POST) {
                        // Writing to getOutputStream connects implicitly, which is why connect is
                        // called only for GET.
                        InputStream inputStream = (params.hasFiles()) ? params.buildMultipart().getContent() : new ByteArrayInputStream(params.encode().getBytes());
                        copyStream(connection.getOutputStream(), inputStream);
                    } else {
                        connection.connect();
                    }

                    if (cancelled) {
                        try {
                            connection.disconnect();
                        } catch (Exception e) {
                        }
                        sendFinish();
                        return;
                    }

                    response.contentEncoding = connection.getContentEncoding();
                    response.contentLength = connection.getContentLength();
                    response.contentType = connection.getContentType();
                    response.date = connection.getDate();
                    response.expiration = connection.getExpiration();
                    response.headers = connection.getHeaderFields();
                    response.ifModifiedSince = connection.getIfModifiedSince();
                    response.lastModified = connection.getLastModified();
                    response.statusCode = connection.getResponseCode();
                    response.responseMessage = connection.getResponseMessage();

                    // Any status below 400 counts as success; a 404, for example, takes the error
                    // stream as body and the status message as the exception message.
                    if (connection.getResponseCode() < 400) {
                        response.body = readAll(connection.getInputStream());
                        sendSuccess();
                    } else {
                        InputStream errorStream = connection.getErrorStream();
                        // getErrorStream can return null when there is no error body, so an empty
                        // array is used then.
                        response.body = (errorStream != null) ? readAll(errorStream) : new byte[0];
                        response.exception = new Exception(response.responseMessage);
                        sendFailure();
                    }

                } catch (Exception e) {
                    // With maxRetries at its default of 0 the first exception is final; with 2, up
                    // to three attempts run, the second and third each preceded by a retry
                    // message.
                    if (retryCount < options.maxRetries) {
                        retryCount++;
                        sendRetry();
                        // Recurses on this thread; the outer finally still disconnects the earlier
                        // connection after the nested attempt returns.
                        performRequest();
                    } else {
                        // This text is what getText returns, in place of any body.
                        response.setText(e.getMessage());
                        response.exception = e;
                        sendFailure();
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            /**
             * Reads everything into memory in 8 KB chunks; a cancel mid-read stops the loop and
             * returns only the bytes read so far.
             */
            private byte[] readAll(InputStream stream) throws IOException {
                BufferedInputStream bis = new BufferedInputStream(stream);
                ByteArrayBuffer buff = new ByteArrayBuffer(50);
                byte[] b = new byte[8192];
                while (!cancelled) {
                    int bytesRead = bis.read(b);

                    if (bytesRead == -1) break;

                    buff.append(b, 0, bytesRead);
                }

                try {
                    bis.close();
                } catch (IOException e) {
                }

                try {
                    stream.close();
                } catch (IOException e) {
                }

                return buff.toByteArray();
            }

            /**
             * A cancel stops the copy and skips the flush; all three streams are closed in every
             * case.
             */
            private void copyStream(OutputStream out, InputStream in) throws IOException {
                BufferedInputStream bis = new BufferedInputStream(in);
                try {
                    byte[] b = new byte[8192];
                    while (!cancelled) {
                        int bytesRead = bis.read(b);

                        if (bytesRead == -1) break;

                        out.write(b, 0, bytesRead);
                    }

                    if (!cancelled) out.flush();
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }

                    try {
                        bis.close();
                    } catch (IOException e) {
                    }

                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }

            @Override
            public void handleMessage(Message msg) {
                // A message with what == 3 cancels the running request
                if (msg.what == 3) {
                    cancelled = true;
                }
            }

            private void sendSuccess() {
                sendState(HttpHandler.STATE_SUCCESS);
            }

            private void sendFailure() {
                sendState(HttpHandler.STATE_FAILURE);
            }

            private void sendFinish() {
                sendState(HttpHandler.STATE_FINISHED);
            }

            private void sendStart() {
                sendState(HttpHandler.STATE_STARTED);
            }

            private void sendRetry() {
                sendState(HttpHandler.STATE_RETRY);
            }

            /**
             * The state goes in what, the request id in arg1 and the response in obj, the layout
             * HttpHandler.handleMessage reads on its own thread.
             */
            private void sendState(int state) {
                final Message msg = this.handler.obtainMessage();
                msg.what = state;
                msg.arg1 = requestId;
                msg.obj = this.response;
                this.handler.sendMessage(msg);
            }
        }

        HandlerRunnable hr = new HandlerRunnable(method, url, headers, params, handler);
        // Registered before the thread starts, so the entry exists before any state message can
        // remove it.
        requestHandlers.put(requestId, new WeakReference<Handler>(hr));
        new Thread(hr).start();

        return requestId;
    }

    /**
     * Timeouts are in milliseconds: 10 seconds to read, 5 to connect.
     */
    private class RequestOptions {
        public int readTimeout = 10000;
        public int connectTimeout = 5000;
        public int maxRetries = 0;
        public String charset = "UTF-8";
    }

    /**
     * Synchronized so concurrent callers never share an id; the first id is 0, the next 1.
     */
    private synchronized int nextRequestId() {
        return requestCounter++;
    }

}

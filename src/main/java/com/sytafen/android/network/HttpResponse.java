/*
 * Holds what HttpClient fills in during a request and hands to the handler callbacks; fields stay
 * at their defaults for stages never reached.
 */
package com.sytafen.android.network;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HttpResponse implements Serializable {
    public String contentEncoding;
    public String contentType;
    public long expiration;
    public long ifModifiedSince;
    public long lastModified;
    public long date;
    public int statusCode;
    public Throwable exception;
    public byte[] body;
    public String method;
    public String url;
    public int requestId;
    public String responseMessage;
    public int contentLength;
    public Map<String, List<String>> headers;
    public Map<String, List<String>> requestHeaders;

    private String text;

    /**
     * Decodes the body once with the platform default charset and caches it; text given to setText
     * is returned instead.
     */
    public String getText() {
        if (text == null && body != null) {
            text = new String(body);
        }
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    protected HttpResponse() {
    }

    protected HttpResponse(int requestId, HttpClient.Method method, String url) {
        this.requestId = requestId;
        // Stores the enum name, GET or POST.
        this.method = method.toString();
        this.url = url;
    }

}

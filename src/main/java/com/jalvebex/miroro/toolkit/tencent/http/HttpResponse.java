/*
 * Holds one parsed server reply: an integer status code, a message and a typed payload, all filled
 * in through the setters.
 */
package com.jalvebex.miroro.toolkit.tencent.http;

public class HttpResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Only code 0 counts as success, so the parser's fallback code of -1 reports failure.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}

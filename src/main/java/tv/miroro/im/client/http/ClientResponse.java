/*
 * Holds a parsed server reply as a numeric code, a message and typed data, where code 0 means
 * success.
 */
package tv.miroro.im.client.http;

public class ClientResponse<T> {
    /**
     * Starting at 0, a response whose code is never set reports isSuccess true, with an empty
     * message and null data.
     */
    private int code = 0;
    private String message = "";
    private T data = null;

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

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "ClientResponse [code=" + code + ", message=" + message
                + ", data=" + data + "]";
    }
}

package tv.miroro.im.client.message.category.http.callback;

import tv.miroro.im.client.ErrorResponse;

/**
 * Request result callback; T is the response type passed to onSuccess.
 */
public interface Callback<T> {
    /**
     * 请求回调
     *
     * @param t response 响应
     */
    void onSuccess(T t);

    /**
     * 请求失败回调
     *
     * @param errorResponse 错误信息
     */
    void onError(ErrorResponse errorResponse);
}

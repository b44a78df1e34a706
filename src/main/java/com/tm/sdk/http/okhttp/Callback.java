package com.tm.sdk.http.okhttp;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求结果回调：失败带状态码（无响应时为 -1）
 */
public abstract class Callback {

    public abstract void onError(Call call, Exception e, int statusCode);

    public abstract void onResponse(Response response);
}

package com.talnobex.allmodules.okhttp.callback;

import okhttp3.Call;

/**
 * 一次请求的结果：应答正文先在请求线程转成结果，再在主线程交给 onResponse；失败交给 onError
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(String body) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}

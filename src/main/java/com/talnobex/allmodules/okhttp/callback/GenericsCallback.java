package com.talnobex.allmodules.okhttp.callback;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;

/**
 * 应答正文按子类给出的类型参数用 Gson 解析
 */
public abstract class GenericsCallback<T> extends Callback<T> {

    @Override
    public T parseNetworkResponse(String body) {
        return new Gson().fromJson(body, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }
}

package com.talnobex.allmodules.okhttp.callback;

/**
 * 应答正文原样作为结果
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(String body) {
        return body;
    }
}

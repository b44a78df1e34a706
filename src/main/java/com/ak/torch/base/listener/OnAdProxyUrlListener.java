package com.ak.torch.base.listener;

public interface OnAdProxyUrlListener {
    /**
     * 是否代理url请求。
     * @param referrer 发起请求的页面url。
     * @param url 目标url
     * @return true: 拦截url加载，false: 不拦截。
     */
    boolean shouldOverrideUrl(String referrer, String url);
}

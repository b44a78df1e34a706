package com.talnobex.allmodules.bean;

/**
 * 一次 API 广告请求（Constant.requestBean 保存最近的一次）
 */
public class RequestBean {
}

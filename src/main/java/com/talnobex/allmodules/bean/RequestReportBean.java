package com.talnobex.allmodules.bean;

/**
 * 广告服务器上报接口的应答
 */
public class RequestReportBean {
}

package com.talnobex.allmodules.util;

/**
 * 错误上报（sdk/report/errorinfo.api）的内容：接入的应用与设备
 */
public class ErrorParams {
    String appId;
    String packageName;
    String sdkVersion;
    String model;
    String osVersion;
}

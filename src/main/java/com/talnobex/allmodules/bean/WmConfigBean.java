package com.talnobex.allmodules.bean;

/**
 * SD 卡上的广告模块配置：是否打印日志
 */
public class WmConfigBean {
    private boolean logType;

    public boolean isLogType() {
        return logType;
    }
}

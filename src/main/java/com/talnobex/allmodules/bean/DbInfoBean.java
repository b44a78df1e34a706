package com.talnobex.allmodules.bean;

/**
 * sdk/configinfo.api 应答中 dbInfo 解码后的内容
 */
public class DbInfoBean {
    private String fAdminConfig;

    public String getfAdminConfig() {
        return fAdminConfig;
    }
}

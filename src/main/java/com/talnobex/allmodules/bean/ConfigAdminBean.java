package com.talnobex.allmodules.bean;

/**
 * 配置信息 dbInfo 中 fAdminConfig 的内容：两个开关（"1" 为开）
 */
public class ConfigAdminBean {
    private String biyi;
    private String changsi;

    public String getBiyi() {
        return biyi;
    }

    public String getChangsi() {
        return changsi;
    }
}

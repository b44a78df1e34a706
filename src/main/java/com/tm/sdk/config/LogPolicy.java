/*
 * Holds the log-reporting limits that BaseConfig fills in place from its logPolicy JSON object.
 * num starts at 10, totalNum at 100, and reportUrl at null.
 */
package com.tm.sdk.config;

public class LogPolicy {

    private static final int UNLIMITED = -1;

    private int num = 10;

    private int totalNum = 100;

    private String reportUrl = null;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * Only a totalNum of -1 counts as unlimited. Any other value, 0 included, returns false.
     */
    public boolean isAllReport() {
        return totalNum == UNLIMITED;
    }

}

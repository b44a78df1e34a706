package com.talnobex.allmodules.bean;

/**
 * 点击地址（button_type 3）的应答：ret 为 0 时 data 给出下载地址与点击 id
 */
public class DownloadBean {
    private int ret;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String dstlink;
        private String clickid;

        public String getDstlink() {
            return dstlink;
        }

        public String getClickid() {
            return clickid;
        }
    }
}

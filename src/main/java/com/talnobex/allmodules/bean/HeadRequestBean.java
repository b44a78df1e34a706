package com.talnobex.allmodules.bean;

/**
 * 向广告服务器 sdk.api 请求广告位配置的请求体
 */
public class HeadRequestBean {
    private String apptoken;
    private String sign;
    private DataBean data;

    public void setApptoken(String apptoken) {
        this.apptoken = apptoken;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private AdslotBean adslot;

        public void setAdslot(AdslotBean adslot) {
            this.adslot = adslot;
        }

        public static class AdslotBean {
            private String adslot_id;

            public void setAdslot_id(String adslot_id) {
                this.adslot_id = adslot_id;
            }
        }
    }
}

package com.talnobex.allmodules.bean;

import java.util.List;

/**
 * 广告服务器 sdk.api 的应答：本次请求的 id 与广告位在各广告平台的配置（平台、平台应用 id、平台广告位 id），按顺序尝试
 */
public class GetHeadData {
    private String requestId;
    private List<SdkBean> sdk;

    public String getRequestId() {
        return requestId;
    }

    public List<SdkBean> getSdk() {
        return sdk;
    }

    public static class SdkBean {
        private PlatformBean platform;
        private AppBean app;
        private AdslotBean adslot;

        public PlatformBean getPlatform() {
            return platform;
        }

        public AppBean getApp() {
            return app;
        }

        public AdslotBean getAdslot() {
            return adslot;
        }

        public static class PlatformBean {
            private int id;

            public int getId() {
                return id;
            }
        }

        public static class AppBean {
            private String appId;

            public String getAppId() {
                return appId;
            }
        }

        public static class AdslotBean {
            private String adslotId;

            public String getAdslotId() {
                return adslotId;
            }
        }
    }
}

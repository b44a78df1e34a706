package com.talnobex.allmodules.bean;

/**
 * 向广告服务器 sdk.api 请求广告位配置的请求体：应用、签名、广告位与设备信息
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
        private Device device;

        public void setAdslot(AdslotBean adslot) {
            this.adslot = adslot;
        }

        public void setDevice(Device device) {
            this.device = device;
        }

        public static class AdslotBean {
            private String adslot_id;

            public void setAdslot_id(String adslot_id) {
                this.adslot_id = adslot_id;
            }
        }

        /**
         * 设备信息，由 Constant.getHeadBean 填写
         */
        public static class Device {
            private String os, brand, model, os_version, resolution, density, dpi, xdpi, ydpi, orientation, net;
            private String mcc, mnc, imei, mac, androidId, carrier, language, deviceType, latitude, longitude;
            private String timezone, packageName, appName, wifi, cellular;

            public void setOs(String os) {
                this.os = os;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setOs_version(String os_version) {
                this.os_version = os_version;
            }

            public void setResolution(String resolution) {
                this.resolution = resolution;
            }

            public void setDensity(String density) {
                this.density = density;
            }

            public void setDpi(String dpi) {
                this.dpi = dpi;
            }

            public void setXdpi(String xdpi) {
                this.xdpi = xdpi;
            }

            public void setYdpi(String ydpi) {
                this.ydpi = ydpi;
            }

            public void setOrientation(String orientation) {
                this.orientation = orientation;
            }

            public void setNet(String net) {
                this.net = net;
            }

            public void setMcc(String mcc) {
                this.mcc = mcc;
            }

            public void setMnc(String mnc) {
                this.mnc = mnc;
            }

            public void setImei(String imei) {
                this.imei = imei;
            }

            public void setMac(String mac) {
                this.mac = mac;
            }

            public void setAndroidId(String androidId) {
                this.androidId = androidId;
            }

            public void setCarrier(String carrier) {
                this.carrier = carrier;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            public void setTimezone(String timezone) {
                this.timezone = timezone;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public void setAppName(String appName) {
                this.appName = appName;
            }

            public void setWifi(String wifi) {
                this.wifi = wifi;
            }

            public void setCellular(String cellular) {
                this.cellular = cellular;
            }
        }
    }
}

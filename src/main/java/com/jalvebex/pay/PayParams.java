package com.jalvebex.pay;

/** The client parameters sent with every pay request. */
public class PayParams {
    public String appkey = "";
    public String appSource = "";
    public String imei = "";
    public String token = "";
    public String appVersion = "";
    public String identifier = "";
}

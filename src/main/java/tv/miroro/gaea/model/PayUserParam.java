package tv.miroro.gaea.model;

/** Pay request parameters of the payer: app uid, kas uid, token, identifier, imei, device. */
public class PayUserParam {
    public String appUid;
    public String kasUid;
    public String token;
    public String identifier;
    public String imei;
    public String device;
}

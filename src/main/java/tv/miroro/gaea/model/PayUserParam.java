package tv.miroro.gaea.model;

/** Pay request parameters of the payer: a app uid, b kas uid, c token, d identifier, e imei, f device. */
public class PayUserParam {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
}

package tv.miroro.gaea.model;

/** Pay request parameters of the paying app: a id, c app key, d app source, e app version. */
public class PayAppParam {
    public String a;
    public String c;
    public String d;
    public String e;
}

package tv.miroro.gaea.model;

/** Pay request parameters of the order: a trade number, b amount, c notify url, e from view, f from position. */
public class PayTradeParam {
    public String a;
    public String b;
    public String c;
    public String e;
    public String f;
}

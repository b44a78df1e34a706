package tv.miroro.gaea.model;

/** Pay request parameters of the product: a id, b name, c description. */
public class PayProductParam {
    public String a;
    public String b;
    public String c;
}

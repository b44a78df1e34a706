package tv.miroro.gaea.model;

/** Pay request parameters of the product: id, name, description. */
public class PayProductParam {
    public String productId;
    public String productName;
    public String productDesc;
}

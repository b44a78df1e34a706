package tv.miroro.gaea.model;

/** Pay request parameters of the order: trade number, amount, notify url, from view, from position. */
public class PayTradeParam {
    public String tradeNo;
    public String amount;
    public String notifyUrl;
    public String fromView;
    public String fromPos;
}

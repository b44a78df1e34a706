package com.jalvebex.miroro.constants;

public class TipItem implements java.io.Serializable {
    public String user;
    public String amount;
    public String count;
}

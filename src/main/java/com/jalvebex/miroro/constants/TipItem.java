package com.jalvebex.miroro.constants;

import com.jalvebex.miroro.data.StatsInfo;

public class TipItem implements java.io.Serializable {
    public StatsInfo user;
    public String amount;
    public String count;
}

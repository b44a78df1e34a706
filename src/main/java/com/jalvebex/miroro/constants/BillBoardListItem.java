package com.jalvebex.miroro.constants;

public class BillBoardListItem implements java.io.Serializable {
    public String title;
    public String type;
}

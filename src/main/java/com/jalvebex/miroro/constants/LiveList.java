package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class LiveList implements java.io.Serializable {
    public ArrayList<Object> items;
    public String tabs;
    public String recommendItems;
    public String tabItems;
    public String primaryExtra;
    public String secondaryExtra;
}

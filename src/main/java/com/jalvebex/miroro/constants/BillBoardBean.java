package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class BillBoardBean implements java.io.Serializable {
    public ArrayList<Object> items;
    public ArrayList<BillBoardListItem> tabs;
}

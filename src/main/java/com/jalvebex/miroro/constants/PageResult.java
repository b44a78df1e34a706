package com.jalvebex.miroro.constants;

import java.util.ArrayList;

public class PageResult implements java.io.Serializable {
    public boolean canDelete;
    public ArrayList<UserInfo2> list;
}

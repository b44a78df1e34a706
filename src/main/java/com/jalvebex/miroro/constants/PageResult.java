package com.jalvebex.miroro.constants;

public class PageResult implements java.io.Serializable {
    public String canDelete;
    public String list;
}

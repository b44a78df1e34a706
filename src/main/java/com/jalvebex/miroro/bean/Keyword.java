package com.jalvebex.miroro.bean;

public class Keyword implements java.io.Serializable {
    public String id;
    public String name;
}

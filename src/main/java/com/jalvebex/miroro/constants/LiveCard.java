package com.jalvebex.miroro.constants;

public class LiveCard implements java.io.Serializable {
    public String action;
}

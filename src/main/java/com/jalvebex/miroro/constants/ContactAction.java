package com.jalvebex.miroro.constants;

public class ContactAction implements java.io.Serializable {
    public String targetKey;
    public String name;
    public String type;
}

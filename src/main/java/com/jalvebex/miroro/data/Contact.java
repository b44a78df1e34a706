package com.jalvebex.miroro.data;

/**
 * Serializable name, phone and email record; each field starts as an empty string.
 */
public class Contact implements java.io.Serializable {
    public String name = "";
    public String phone = "";
    public String email = "";
}

package com.jalvebex.miroro.data;

/**
 * Serializable pair of key and value strings, both null until assigned.
 */
public class Attribute implements java.io.Serializable {
    public String key;
    public String value;
}

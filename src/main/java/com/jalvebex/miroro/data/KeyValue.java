package com.jalvebex.miroro.data;

/**
 * Serializable string pair; key and value both default to empty strings.
 */
public class KeyValue implements java.io.Serializable {
    public String key = "";
    public String value = "";
}

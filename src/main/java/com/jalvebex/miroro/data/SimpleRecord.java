package com.jalvebex.miroro.data;

/**
 * Name and value strings that start empty, plus a long amount starting at zero.
 */
public class SimpleRecord {
    public String name = "";
    public String value = "";
    public long amount = 0;
}

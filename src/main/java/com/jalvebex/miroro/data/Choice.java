package com.jalvebex.miroro.data;

/**
 * Plain triple of an int index with text and value strings.
 */
public class Choice {
    public int index;
    public String text;
    public String value;
}

package com.jalvebex.miroro.data;

/**
 * Named pairing of an input and an output Rect2, both initially null.
 */
public class Pipeline {
    public Rect2 input;
    public Rect2 output;
    public String name;
}

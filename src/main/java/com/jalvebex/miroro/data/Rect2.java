package com.jalvebex.miroro.data;

/**
 * Integer left, top, width, height and depth, all zero by default, plus a label.
 */
public class Rect2 {
    public int left;
    public int top;
    public int width = 0;
    public int height = 0;
    public int depth = 0;
    public String label;
}

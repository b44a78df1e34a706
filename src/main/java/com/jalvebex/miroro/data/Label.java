package com.jalvebex.miroro.data;

/**
 * Text and color strings, each defaulting to an empty string.
 */
public class Label {
    public String text = "";
    public String color = "";
}

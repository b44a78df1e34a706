package com.jalvebex.miroro.data;

/**
 * Title and content strings, both defaulting to an empty string.
 */
public class Notice {
    public String title = "";
    public String content = "";
}

package com.jalvebex.miroro.data;

/**
 * start and end default to -1 and limit to 0; prefix, suffix and label start empty, while type,
 * pattern and name start null.
 */
public class Range {
    public String type;
    public int start = -1;
    public int end = -1;
    public String prefix = "";
    public String suffix = "";
    public String pattern = null;
    public String name = null;
    public String label = "";
    public long limit = 0;
}

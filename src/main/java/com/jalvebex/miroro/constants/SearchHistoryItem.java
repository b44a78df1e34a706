package com.jalvebex.miroro.constants;

public class SearchHistoryItem implements java.io.Serializable {
    public String keyword;
}

package com.jalvebex.miroro.constants;

/**
 * 动态分类下的子分类
 */
public class TimelineSubCategory implements java.io.Serializable {
    public String id;
    public String name;
}

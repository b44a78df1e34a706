package com.jalvebex.miroro.constants;

/**
 * 热门动态条目：type 0 视频、1/2 动态、3 网页；targetKey 是对应的id或地址
 */
public class HotTimelineItem implements java.io.Serializable {
    public String type;
    public String icon;
    public String title;
    public String targetKey;
    /** 统计参数 _tls */
    public String tls;
}

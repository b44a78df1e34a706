package com.jalvebex.miroro.constants;

public class CommonBean implements java.io.Serializable {
    public ListItem data;
    public String thumbnail;
    /** 附件类型：1 图片，0 视频 */
    public int type;
}

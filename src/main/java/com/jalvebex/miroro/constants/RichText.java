/*
 * Serializable text-run record with formatting fields; only fontStyle is set by the constructor,
 * to 0.
 */
package com.jalvebex.miroro.constants;

import java.io.Serializable;

public class RichText implements Serializable{

    public String content;// 文本
    public String fontColor;// 颜色
    public int fontSizeLevel;// 字号
    public String background;// 背景颜色
    public int fontStyle;// 字体样式
    public String image;// 图片url
    public String urlDesc;// 链接换成的字显示
    public String url;// 链接
    public int type;

    public RichText() {
        fontStyle = 0;
    }

    /**
     * Joins type, each formatting field and the URLs into one space-separated line of label=value
     * pairs; null fields print as null.
     */
    @Override public String toString() {
        return "type=" + type +" content="+content+" fontcolor="+fontColor+" fontsizelevel="+fontSizeLevel+" background="+background+" fontstyle="
                + fontStyle +" mimage="+image+" urldesc="+urlDesc+" url="+url;
    }
}

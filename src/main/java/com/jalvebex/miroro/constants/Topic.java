/*
 * Serializable record of nine String fields, count included, with no constructor, so all start
 * null.
 */
package com.jalvebex.miroro.constants;

import java.io.Serializable;

public class Topic implements Serializable{
    public String title;
    public String content;
    public String count;
    public String id;
    public String name;
    public String icon;// 图标
    public String desc;// 描述
    public String url;
    public String type;

}

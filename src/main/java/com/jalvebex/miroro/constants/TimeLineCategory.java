/*
 * Serializable category record; only name gets a default, the empty string, others start null.
 */
package com.jalvebex.miroro.constants;

import java.io.Serializable;

public class TimeLineCategory implements Serializable{
    public String name;
    public String id;
    public String icon;
    public String desc;

    public TimeLineCategory() {
        name = "";
    }
}

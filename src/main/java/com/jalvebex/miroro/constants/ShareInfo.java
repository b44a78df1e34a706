/*
 * Serializable share payload: enabled starts true, the text and URL fields start empty, platforms
 * an empty list, while thumbnail, targetId and type stay null.
 */
package com.jalvebex.miroro.constants;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareInfo implements Serializable {
    public String thumbnail;
    public String targetId;
    public String type;
    public boolean enabled;
    public String title;
    public String content;
    public String imageUrl;
    public String url;
    public String desc;
    public String source;
    public ArrayList<Integer> platforms;

    public ShareInfo() {
        enabled = true;
        title = "";
        content = "";
        imageUrl = "";
        url = "";
        desc = "";
        source = "";
        platforms = new ArrayList<Integer>();
    }
}

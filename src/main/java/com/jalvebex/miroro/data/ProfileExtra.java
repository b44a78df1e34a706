/*
 * Serializable profile extras. The constructor sets visible to true, every text field except url
 * to an empty string, and interests to an empty list; url stays null.
 */
package com.jalvebex.miroro.data;

import java.util.ArrayList;

public class ProfileExtra implements java.io.Serializable {
    public String url;
    public ProfileExtra() {
        visible = true;
        intro = "";
        hobby = "";
        job = "";
        website = "";
        weibo = "";
        wechat = "";
        interests = new ArrayList<>();
    }

    public boolean visible = true;
    public String intro;
    public String hobby;
    public String job;
    public String website;
    public String weibo;
    public String wechat;
    public ArrayList<Integer> interests;
}

/*
 * Public-field data for one tab bar entry; skinType is 1 unless set.
 */
package com.jalvebex.miroro.bean;

public class TabBarBean {

    public String targetKey;
    public String clickNameColor;
    public String name;
    public String nameColor;
    public int skinType = 1;
    public String clickSubNameColor;
}

package com.jalvebex.miroro.data;

/**
 * Serializable badge: five text fields default to empty strings and level to zero.
 */
public class UserBadge implements java.io.Serializable {
    public String title = "";
    public String icon = "";
    public String color = "";
    public String desc = "";
    public String link = "";
    public int level;
}

/*
 * Serializable item record keyed by the constructor argument; text, url and label start empty,
 * count and score at zero.
 */
package com.jalvebex.miroro.data;

public class ItemInfo implements java.io.Serializable {
    public String type;
    public String name;
    public String photoUrl;
    public String key;

    public String label = "";
    public String text;
    public String url;
    public int count = 0;
    public double score = 0f;

    public ItemInfo(String key) {
        this.key = key;
        text = "";
        url = "";
    }
}

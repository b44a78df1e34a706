/*
 * Serializable group record. The constructor gives name, avatar, description, rules and owner
 * empty strings and items an empty list; the other strings stay null.
 */
package com.jalvebex.miroro.data;

import java.util.ArrayList;

public class Group implements java.io.Serializable {
    public String type;
    public String targetKey;
    public String parentName;
    public String cornerImage;
    public String title;
    public boolean selected;
    public String iconUrl;
    public Group() {
        // items is declared without an initializer, so it is null when this body runs and a fresh
        // list is created.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        name = "";
        avatar = "";
        description = "";
        rules = "";
        muted = false;
        owner = "";
    }

    public String groupKey;
    public String name;
    public String avatar;
    public String description;
    public String rules;
    public String owner;
    public boolean muted;
    public ArrayList<KeyValue> items;
}

/*
 * Serializable packet of strings, a header CategoryItem and an item list; copy() derives a
 * header-only packet.
 */
package com.jalvebex.miroro.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Packet implements Serializable {
    public String icon;
    public CategoryItem moreNav;
    public String name;
    public String roomId;
    public String type;
    public String version = "";
    public String body;
    public CategoryItem header = new CategoryItem();
    public ArrayList<CategoryItem> items = new ArrayList<>();

    /**
     * The copy always has type HEADER, shares version and body, and gets a new header with only id
     * and name; items start empty, and a null header leaves the default one.
     */
    public Packet copy() {
        Packet packet = new Packet();
        packet.type = "HEADER";
        packet.version = version;
        packet.body = body;
        if (header != null) {
            CategoryItem item = new CategoryItem();
            item.id = header.id;
            item.name = header.name;
            packet.header = item;
        }
        return packet;
    }
}

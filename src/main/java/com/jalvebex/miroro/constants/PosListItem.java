/*
 * Extends ListItem with onlineDesc and two flags that start false after ListItem's constructor.
 */
package com.jalvebex.miroro.constants;

public class PosListItem extends ListItem {
    public String onlineDesc;
    public boolean selected;
    public boolean checked;

    public PosListItem() {
        super();
        selected = false;
        checked = false;
    }
}

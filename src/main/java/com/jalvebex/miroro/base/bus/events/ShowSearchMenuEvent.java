/*
 * Holds one ListItem in a public field, null until assigned.
 */
package com.jalvebex.miroro.base.bus.events;

import com.jalvebex.miroro.constants.ListItem;

public class ShowSearchMenuEvent {
    public ListItem item;
}

/*
 * Holds public lists of sent and received ImNavItem entries and a map from string key to last-read
 * time, all starting empty.
 */
package com.jalvebex.miroro.im.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageCache {
    public ArrayList<ImNavItem> sentMessages = new ArrayList<ImNavItem>();
    public ArrayList<ImNavItem> receivedMessages = new ArrayList<ImNavItem>();

    public Map<String, Long> lastReadTimes = new HashMap<String, Long>();
}

/*
 * Search results split into contact items and group items, plus counts keyed by string; all three
 * start empty rather than null.
 */
package com.jalvebex.miroro.im.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KasImSearchResult
{
    public ArrayList<KasImSearchItem> contacts = new ArrayList<>();
    public ArrayList<KasImSearchItem> groups = new ArrayList<>();
    public Map<String, Long> counts = new HashMap<>();
}

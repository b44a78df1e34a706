/*
 * Mutable chat state: a muted flag, draft text, selected ids, names, message segments and filters;
 * reset() empties it but leaves role untouched.
 */
package com.jalvebex.miroro.data;

import tv.miroro.zues.toolkit.richtext.MessageSegment;

import java.util.ArrayList;

public class ChatState {
    public String role;
    /**
     * Each list is cleared before being nulled, so other holders of the same instances see them
     * emptied; afterwards draft and every collection field are null.
     */
    public void reset() {
        muted = false;
        draft = null;
        if (selectedIds != null) {
            selectedIds.clear();
            selectedIds = null;
        }
        if (names != null) {
            names.clear();
            names = null;
        }
        messages = null;
        if (filters != null) {
            filters.names.clear();
            filters.names = null;
            filters = null;
        }
    }

    public boolean muted = false;
    public String draft = "";
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<MessageSegment> messages = new ArrayList<>();
    public Filters filters = new Filters();
}

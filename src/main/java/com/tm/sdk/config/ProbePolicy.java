/*
 * Mutable probe settings: a type, local by default, and optional node and URL lists, all of which
 * reset restores to local with null lists.
 */
package com.tm.sdk.config;

import java.util.List;

public class ProbePolicy {
    public static final int PROBE_TYPE_LOCAL = 0;
    public static final int PROBE_TYPE_GLOBAL = 1;

    public  int type = PROBE_TYPE_LOCAL;
    public List<String> nodeList = null;
    public List<String> urlList = null;
    public void reset(){
        type = PROBE_TYPE_LOCAL;
        nodeList = null;
        urlList = null;
    }
}

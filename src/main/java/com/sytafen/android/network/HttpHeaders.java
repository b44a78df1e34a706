/*
 * Stores headers as a name to list-of-values map, so a repeated name keeps every value in the
 * order added; HttpClient copies each pair onto the connection. Methods are synchronized because
 * the value lists are plain ArrayLists.
 */
package com.sytafen.android.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class HttpHeaders implements Serializable {

    private final ConcurrentMap<String, List<String>> headers = new ConcurrentHashMap<String, List<String>>();

    public HttpHeaders() {
    }

    /**
     * Adding A with 1 and then A with 2 yields A mapped to [1, 2].
     */
    public synchronized void add(String name, String value) {
        List<String> existingVals = this.headers.get(name);
        if (existingVals != null) {
            existingVals.add(value);
        } else {
            List<String> newVals = new ArrayList<String>();
            newVals.add(value);
            this.headers.put(name, newVals);
        }
    }

    /**
     * Returns a deep read-only copy, so callers can iterate while other threads keep adding.
     */
    public synchronized Map<String, List<String>> getHeaders() {
        Map<String, List<String>> m = new HashMap<String, List<String>>();

        for (Map.Entry<String, List<String>> e : this.headers.entrySet()) {
            List<String> list = new ArrayList<String>();
            for (String s : e.getValue()) {
                list.add(s);
            }
            m.put(e.getKey(), Collections.unmodifiableList(list));
        }

        return Collections.unmodifiableMap(m);
    }

    @Override
    public synchronized String toString() {
        StringBuffer sb = new StringBuffer();

        // Writes one name=value line per value.
        for (Map.Entry<String, List<String>> e : getHeaders().entrySet()) {
            for (String s : e.getValue()) {
                sb.append(e.getKey() + "=" + s + "\n");
            }
        }

        return sb.toString();
    }

}

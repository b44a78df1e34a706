package com.jalvebex.miroro.data;

import java.util.ArrayList;

/**
 * An enabled flag, off by default, and a non-null list of names.
 */
public class Filters {
    public boolean enabled = false;
    public ArrayList<String> names = new ArrayList<>();
}

package com.jalvebex.miroro.data;

import android.util.SparseArray;

/**
 * Mutable holder pairing a key and tag with an untyped payload, a count, an extra object and two
 * raw SparseArrays.
 */
public class CacheEntry {
    public String key;
    public String tag;
    public Object payload;
    public int count;
    public Object extra;
    public SparseArray sparseA;
    public SparseArray sparseB;
}

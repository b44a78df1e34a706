package com.jalvebex.miroro.data;

/** The counters an item carries, as the server sends them; no counter is read yet. */
public class StatsInfo implements java.io.Serializable {
}

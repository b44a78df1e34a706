package com.jalvebex.miroro.data;

/** A playlist's settings; none is read yet. */
public class PlaylistConfig implements java.io.Serializable {
}

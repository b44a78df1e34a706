/*
 * A url plus integers x, y, z, width and height, all starting at 0.
 */
package com.jalvebex.miroro.constants;

/**
 * h5信息实体
 *
 */
public class H5SubInfo {

    public String url;
    public int x, y, z, width, height;

    public H5SubInfo() {
        x = 0;
        y = 0;
        z = 0;
    }

}

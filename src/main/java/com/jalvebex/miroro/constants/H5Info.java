/*
 * Title plus primary and secondary H5SubInfo parts, all null when created.
 */
package com.jalvebex.miroro.constants;

public class H5Info {
    public String title;
    public H5SubInfo primaryInfo;
    public H5SubInfo secondaryInfo;

    public H5Info() {

    }
}

/*
 * Title and value pair; both start as empty strings, not null.
 */
package com.jalvebex.miroro.constants;

public class DanmuSettingsBean {
    public String title;
    public String value;

    public DanmuSettingsBean() {
        title = "";
        value = "";
    }

}

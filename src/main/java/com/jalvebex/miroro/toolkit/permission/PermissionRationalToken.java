/*
 * Token handed to the listener along with a rationale request; it holds the PermissionHelper that
 * created it and a consumed flag that starts as false.
 */
package com.jalvebex.miroro.toolkit.permission;

import android.support.annotation.NonNull;

class PermissionRationalToken implements PermissionToken
{
    private boolean consumed = false;
    // 持有PermissionHelper实例
    private PermissionHelper helper;

    PermissionRationalToken(@NonNull PermissionHelper helper)
    {
        this.helper = helper;
    }
}

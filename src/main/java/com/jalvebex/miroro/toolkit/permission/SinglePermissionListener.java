/*
 * Callbacks for one permission: granted, denied, or a rationale request with its token.
 */
package com.jalvebex.miroro.toolkit.permission;

public interface SinglePermissionListener
{
    void onGranted(String permission);

    void onDenied(String permission);

    void onRationaleRequired(String permission, PermissionToken token);
}

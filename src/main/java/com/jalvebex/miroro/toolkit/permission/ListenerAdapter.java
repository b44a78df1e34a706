/*
 * Adapts the multi-permission callback to a single-permission listener by forwarding only the
 * first entry of each list. A callback is dropped when its list is null or empty or no listener is
 * held. When both lists are non-empty, onGranted fires before onDenied.
 */
package com.jalvebex.miroro.toolkit.permission;

import java.util.List;

class ListenerAdapter implements MultiPermissionsListener
{
    // 持有单一权限监听器
    private SinglePermissionListener listener;

    @Override
    public void onResult(List<String> granted, List<String> denied)
    {
        // 如果该权限已被授予
        if (granted != null && !granted.isEmpty() && listener != null)
        {
            // 则调用onGranted()方法
            listener.onGranted(granted.get(0));
        }
        // 如果该权限已被拒绝
        if (denied != null && !denied.isEmpty() && listener != null)
        {
            // 则调用onDenied()方法
            listener.onDenied(denied.get(0));
        }
    }

    @Override
    public void onRationaleRequired(List<String> permission, PermissionToken token)
    {
        // 如果存在需要展示说明的权限
        if (permission != null && !permission.isEmpty() && listener != null)
        {
            // 则调用onRationaleRequired()方法
            listener.onRationaleRequired(permission.get(0), token);
        }
    }
}

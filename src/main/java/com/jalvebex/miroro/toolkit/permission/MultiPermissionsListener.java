package com.jalvebex.miroro.toolkit.permission;

import java.util.List;

/**
 * Receives a whole batch at once; ListenerAdapter narrows it to one permission.
 */
public interface MultiPermissionsListener
{
    /**
     * 请求权限结果回调
     * @param granted     被授予的权限
     * @param denied      被拒绝的权限
     */
    void onResult(List<String> granted, List<String> denied);

    /**
     * 需要向用户展示相关权限的信息
     * @param permissions 需要被展示信息的权限
     * @param token       令牌，用于执行后续权限请求操作
     */
    void onRationaleRequired(List<String> permissions, PermissionToken token);
}

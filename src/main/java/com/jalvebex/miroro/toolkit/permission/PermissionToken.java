package com.jalvebex.miroro.toolkit.permission;

/**
 * PermissionToken代表权限请求的令牌
 */
public interface PermissionToken
{
}

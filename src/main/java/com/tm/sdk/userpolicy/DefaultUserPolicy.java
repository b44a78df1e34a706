/*
 * Supplies fixed answers for UserPolicy with no state or configuration: service type 1, false from
 * isViaProxyControlByUser and true from isLogReportEnabled.
 */
package com.tm.sdk.userpolicy;

/**
 * 默认使用SDK控制策略
 */
public class DefaultUserPolicy implements UserPolicy {
    
    @Override
    public int getServiceType() {
        return 1;
    }
    
    @Override
    public boolean isViaProxyControlByUser() {
        return false;
    }
    
    @Override
    public boolean isLogReportEnabled() {
        return true;
    }
}

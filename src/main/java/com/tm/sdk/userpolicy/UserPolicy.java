/*
 * Contract of three policy queries, one int and two booleans, which DefaultUserPolicy answers with
 * constants.
 */
package com.tm.sdk.userpolicy;

public interface UserPolicy {
    public int getServiceType();

    public boolean isViaProxyControlByUser();
    public boolean isLogReportEnabled();
}

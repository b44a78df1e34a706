// Stand-in for ByteDance's TeaAgent/AppLog analytics SDK (not served here): what the app tells
// AppLog about itself.
package com.ss.android.common;

public interface AppContext {
    String getAppName();

    String getChannel();

    int getAid();
}

// Stand-in for China Unicom's Xiaowo "IpFlow" operator SDK (com.unicom.xiaowo; not served here):
// operator auth services are not rebuilt. Listener of the SDK's auth status.
package com.unicom.xiaowo.inner.tools.interf;

public interface SdkStatusChangeListener {
    void onStatusChange(int resCode, String resultStr);
}

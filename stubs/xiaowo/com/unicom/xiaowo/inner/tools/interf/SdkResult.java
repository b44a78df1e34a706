// Stand-in for China Unicom's Xiaowo "IpFlow" operator SDK (com.unicom.xiaowo; not served here):
// operator auth services are not rebuilt. Callback of an auth or URL-list request: a result code and its JSON text.
package com.unicom.xiaowo.inner.tools.interf;

public interface SdkResult {
    void onResult(int resCode, String resultStr);
}

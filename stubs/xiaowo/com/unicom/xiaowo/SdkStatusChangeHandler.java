// Stand-in for China Unicom's Xiaowo "IpFlow" operator SDK (com.unicom.xiaowo; not served here):
// operator auth services are not rebuilt. Hands the auth status on to the result callback given to IpFlow.init.
package com.unicom.xiaowo;

import com.unicom.xiaowo.inner.tools.interf.SdkStatusChangeListener;

class SdkStatusChangeHandler implements SdkStatusChangeListener {
    private final IpFlow ipFlow;

    SdkStatusChangeHandler(IpFlow ipFlow) {
        this.ipFlow = ipFlow;
    }

    @Override
    public void onStatusChange(int resCode, String resultStr) {
        if (ipFlow.appSdkResult != null) {
            ipFlow.appSdkResult.onResult(resCode, resultStr);
        }
    }
}

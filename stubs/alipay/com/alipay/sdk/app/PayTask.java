// Stand-in for the Alipay SDK (not served here): billing is not rebuilt. Every payment answers
// as cancelled by the user (status 6001), so nothing is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={};result={}";
    }
}

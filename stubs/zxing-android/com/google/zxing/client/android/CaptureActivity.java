/*
 * Stand-in for ZXing's Android scanner screen (com.google.zxing.client.android.CaptureActivity, the
 * Barcode Scanner app's, which no registry serves): there is no camera here, so the decoded text comes
 * in the intent's SCAN_RESULT extra. The app's CaptureBridge (CaptureBridgeManager) sees each result
 * first; a result it leaves (true) goes back to the caller as the scanner's RESULT_OK with SCAN_RESULT.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra("SCAN_RESULT");
        if (result != null && CaptureBridgeManager.getInstance().getBridge().handleResult(result)) {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
        }
        finish();
    }
}

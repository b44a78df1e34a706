/*
 * Runs a 1x1-pixel activity that checks storage-write and phone-state permissions, reports the
 * outcome to the AuthControl for the intent's sdk type, and finishes. On Android 6.0 and above,
 * onCreate handles any permission that is denied but not yet requested, and fails at once on one
 * whose rationale should be shown. It then either reports granted or requests the missing
 * permissions. For a request, onRequestPermissionsResult settles the outcome. Each path that
 * reports to AuthControl also calls finish.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;

import com.unicom.xiaowo.inner.core.auth.AuthControl;
import com.unicom.xiaowo.inner.tools.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class EmptyActivity extends Activity {
    /**
     * 需要动态申请的权限
     */
    private String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * 未授予的权限
     */
    private List mPermissionList = new ArrayList();
    /**
     * Used when the intent carries no mSdkType extra; picks which AuthControl instance hears the
     * result.
     */
    private int sdkType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
        // size

        mLayoutParams.height = 1;
        mLayoutParams.width = 1;
        mLayoutParams.alpha = 1.0f;
        mLayoutParams.dimAmount = 1.0f;

        getWindow().setAttributes(mLayoutParams);

        Intent intent = getIntent();
        if (intent != null) {
            sdkType = intent.getIntExtra("mSdkType", 2);
        }
        // 当前系统好于等于6.0 使用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Rebuilt from scratch so entries from an earlier pass never count twice.
            mPermissionList.clear();
            for (int i = 0; i < permissions.length; i++) {
                if (getApplicationContext().checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    // The first permission that hits this case ends the whole flow as denied, and
                    // the other permissions are never requested.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        // 上次权限申请 被拒绝
                        Logger.error("EmptyActivity", "1---上次权限申请被拒绝---Permissions=" + permissions[i]);
                        AuthControl.getInstance(sdkType).onPermissionDenied();
                        finish();
                        return;
                    } else {
                        mPermissionList.add(permissions[i]);
                    }
                }
            }

            // All missing permissions go out in one request with code 1, the code
            // onRequestPermissionsResult checks; the outcome is reported there, not here.
            if (mPermissionList.size() > 0) {
                String requestPermissions[] = new String[mPermissionList.size()];
                for (int i = 0; i < mPermissionList.size(); i++) {
                    // The list is raw, so + "" turns each element into a String for the request
                    // array.
                    requestPermissions[i] = mPermissionList.get(i) + "";
                }
                Logger.info("EmptyActivity", "3--------------没有权限，申请权限---------------mPermissionList.size()=" + mPermissionList.size());
                ActivityCompat.requestPermissions(this, requestPermissions, 1);
            } else {
                // Nothing was missing, so granted is reported straight away without a dialog.
                Logger.info("EmptyActivity", "4--------------权限通过，开始鉴权流程---------------");
                AuthControl.getInstance(sdkType).onPermissionGranted();
                finish();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the one sent from onCreate, is handled; other codes are ignored.
        if (requestCode == 1) {
            // Empty result arrays mean the request was interrupted, and that counts as denied.
            if (permissions == null || permissions.length <= 0) {
                AuthControl.getInstance(sdkType).onPermissionDenied();
                finish();
                return;
            }

            if (grantResults == null || grantResults.length <= 0) {
                AuthControl.getInstance(sdkType).onPermissionDenied();
                finish();
                return;
            }

            if (grantResults == null || grantResults.length <= 0) {
                return;
            }

            // Reused here to collect refusals instead of missing permissions.
            mPermissionList.clear();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 授权拒绝
                    mPermissionList.add(permissions[i]);
                }
            }
            // A single refusal makes the whole result denied; e.g. results [GRANTED, DENIED] leave
            // one entry and report denied.
            if (mPermissionList.size() > 0) {
                Logger.error("EmptyActivity", "4-onRequestPermissionsResult---有权限未通过---");
                AuthControl.getInstance(sdkType).onPermissionDenied();
                finish();
            } else {
                Logger.info("EmptyActivity", "5-onRequestPermissionsResult--权限通过----");
                AuthControl.getInstance(sdkType).onPermissionGranted();
                finish();
            }
        }
    }
}

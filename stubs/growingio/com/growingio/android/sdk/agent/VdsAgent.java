// Stand-in for the GrowingIO Android SDK's VdsAgent (vds-android-agent, not served here).
// Its build plugin put these calls into the app's code: the event hooks (onClick, onItemClick ...)
// record nothing here; the show/set calls stand in for the call the plugin replaced, so they do it.
package com.growingio.android.sdk.agent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

public class VdsAgent {

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void onCheckedChanged(Object listener, CompoundButton button, boolean checked) {
    }

    public static void onCheckedChanged(Object listener, RadioGroup group, int checkedId) {
    }

    public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onItemSelected(Object listener, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onStopTrackingTouch(Object listener, SeekBar seekBar) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean visible) {
    }

    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    public static void showDialogFragment(android.app.DialogFragment dialog, android.app.FragmentManager manager, String tag) {
        dialog.show(manager, tag);
    }

    public static void showDialogFragment(android.support.v4.app.DialogFragment dialog, android.support.v4.app.FragmentManager manager, String tag) {
        dialog.show(manager, tag);
    }

    public static AlertDialog showAlertDialogBuilder(AlertDialog.Builder builder) {
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showAlertDialogBuilder(android.support.v7.app.AlertDialog.Builder builder) {
        return builder.show();
    }

    public static void showAsDropDown(PopupWindow popup, View anchor, int x, int y) {
        popup.showAsDropDown(anchor, x, y);
    }

    public static void showAsDropDown(PopupWindow popup, View anchor, int x, int y, int gravity) {
        popup.showAsDropDown(anchor, x, y, gravity);
    }

    public static void showAtLocation(PopupWindow popup, View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
        webView.setWebChromeClient(client);
    }
}

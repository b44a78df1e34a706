/*
 * Package-private navigation calls for dialogs, web pages, the home page and NavItem targets,
 * which the abstract IMBridge inherits and leaves to its subclasses to implement.
 */
package tv.miroro.athena.toolkit.bridge;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Map;

import tv.miroro.im.client.nav.NavItem;

interface PageBridge {

    void showDialog(Context context, DialogInterface.OnDismissListener listener);

    void openWebPage(Context context, String url, String posId, String theme);

    void openHomePage(Context context);

    void openNavTarget(Context context, NavItem item);

    void openNavTargetWithParams(Context context, NavItem item, Map<String, String> navParams);
}

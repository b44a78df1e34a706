package tv.miroro.record.common.widget.toastcompat.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether runtime permissions are really usable: granted, and (strict) not blocked by the
 * permission's app op.
 */
public class AppOpsChecker {

    public static boolean checkOps(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkOpsStrict(Context context, String... permissions) {
        if (!checkOps(context, permissions)) {
            return false;
        }
        for (String permission : permissions) {
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if (op != null && AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName()) != AppOpsManagerCompat.MODE_ALLOWED) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Singleton that runs a permission request flow through PermissionActivity and reports the outcome
 * to a MultiPermissionsListener. When the activity attaches, the pending permissions are split
 * into already granted and still missing. Granted ones are recorded. Missing ones go either to the
 * system request with code 250 or, if any needs a rationale that has not yet been shown, to the
 * listener along with a token. Each batch of results removes its permissions from the pending set.
 * Once that set is empty, the activity is finished, the listener receives the accumulated granted
 * and denied lists, and all state is reset.
 */
package com.jalvebex.miroro.toolkit.permission;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class PermissionHelper {
    private Context context;
    private Activity activity;
    private MultiPermissionsListener listener;
    /**
     * Cleared at the end of each flow; while true, requestPermissions does not offer a rationale
     * again.
     */
    private AtomicBoolean rationaleShown = new AtomicBoolean(false);
    private AtomicBoolean finished = new AtomicBoolean(false);

    /**
     * Permissions still awaiting an answer; the flow ends when this set becomes empty.
     */
    private Set<String> pendingPermissions = new HashSet<>();
    /**
     * Results gathered across batches until the flow ends, separate from the temporary
     * PermissionStatus built by checkPermissions.
     */
    private PermissionStatus status = new PermissionStatus();

    private static PermissionHelper instance = null;

    public static synchronized PermissionHelper getInstance()
    {
        if (instance == null)
        {
            instance = new PermissionHelper();
        }
        return instance;
    }

    // 当新的PermissionActivity创建或已存在的PermissionActivity重新Intent时，绑定当前的PermissionActivity
    void attach(Activity activity)
    {
        this.activity = activity;
        // Only the first attach sets the context, and it is the application context, so it stays
        // usable after the activity is finished and cleared.
        if (context == null)
        {
            context = activity.getApplicationContext();
        }
        // 重新检查待请求的权限是否已被授予
        PermissionStatus ps = checkPermissions(pendingPermissions);
        if (ps != null)
        {
            // 记录ps中已被授予的权限
            onPermissionsGranted(ps.getGranted());
            // 对ps中未被授予的权限执行权限请求操作
            requestPermissions(ps.getDenied());
        }
    }
    /**
     * 检查permissions指定的权限是否已被授予
     *
     * @param permissions 需要检查的权限
     * @return 已授予和未授予的权限
     */
    private PermissionStatus checkPermissions(Collection<String> permissions)
    {
        PermissionStatus ps = new PermissionStatus();
        for (String p : permissions)
        {
            if (PermissionUtils.hasPermission(context, p))
            {
                // 如果用户授予了p对应的权限，则将p对应的权限添加到已授予集合中
                ps.addGranted(p);
            }
            else
            {
                // 否则将p对应的权限添加到未授予集合中
                ps.addDenied(p);
            }
        }
        return ps;
    }

    /**
     * 请求未被授予的权限，需要展示说明的权限先交给监听器处理
     *
     * @param permissions 未被授予的权限
     */
    private void requestPermissions(Collection<String> permissions)
    {
        if (permissions != null && !permissions.isEmpty())
        {
            List<String> showRationale = new ArrayList<>();
            for (String p : permissions)
            {
                // Needs the attached activity, so this only works after attach has set it.
                if (PermissionUtils.shouldShowRationale(activity, p))
                {
                    showRationale.add(p);
                }
            }
            // A mixed batch is not split: if even one permission needs a rationale, none are sent
            // to the system here, and if the rationale was already shown or no listener is set,
            // nothing is requested and the permissions stay pending.
            if (showRationale.isEmpty())
            {
                // 如果permissions指定的权限都无需展示说明，则直接调用系统的权限请求
                requestSystemPermissions(permissions);
            }
            else if (!rationaleShown.get() && listener != null)
            {
                // 如果说明尚未被展示且监听器存在，则执行onRationaleRequired()
                PermissionRationalToken token = new PermissionRationalToken(this);
                listener.onRationaleRequired(showRationale, token);
            }
        }
    }

    /**
     * 由系统向终端用户请求权限
     *
     * @param permissions 系统需要请求的权限
     */
    private void requestSystemPermissions(Collection<String> permissions)
    {
        // Request code 250 must match the value PermissionActivity checks in
        // onRequestPermissionsResult.
        PermissionUtils.requestPermissions(activity, permissions.toArray(new String[permissions.size()]),250);
    }

    void onPermissionsGranted(Collection<String> permissions)
    {
        for (String p : permissions)
        {
            status.addGranted(p);
        }
        finishIfDone(permissions);
    }

    void onPermissionsDenied(Collection<String> permissions)
    {
        for (String p : permissions)
        {
            status.addDenied(p);
        }
        finishIfDone(permissions);
    }

    private void finishIfDone(Collection<String> permissions)
    {
        if (permissions != null)
        {
            // Only this batch is removed, so the flow can take several batches to finish; a null
            // batch changes nothing.
            pendingPermissions.removeAll(permissions);
            if (pendingPermissions.isEmpty())
            {
                if (activity != null)
                {
                    // The reference is cleared after finishing, so a later batch in the same flow
                    // does not finish the activity again.
                    activity.finish();
                    activity = null;
                }
                if (listener != null)
                {
                    // The listener gets the live lists held by status, which are cleared right
                    // after it returns, so a listener that keeps them will find them empty.
                    listener.onResult(status.getGranted(), status.getDenied());
                }
                finished.set(false);
                rationaleShown.set(false);
                pendingPermissions.clear();
                status.clear();
                listener = null;
            }
        }
    }

    /**
     * Two insertion-ordered lists that keep duplicates, since nothing is checked before adding.
     */
    private static class PermissionStatus
    {
        // 已拒绝的权限集合
        private final List<String> denied = new LinkedList<>();
        // 已批准的权限集合
        private final List<String> granted = new LinkedList<>();

        private void addDenied(String permission)
        {
            denied.add(permission);
        }

        private void addGranted(String permission)
        {
            granted.add(permission);
        }

        private List<String> getDenied()
        {
            return denied;
        }

        private List<String> getGranted()
        {
            return granted;
        }

        void clear()
        {
            denied.clear();
            granted.clear();
        }
    }
}

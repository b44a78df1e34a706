/*
 * Static helpers that inspect the device's apps. They list foreground launchable processes from
 * /proc, find the home and top-task packages, read app labels, parse `top` output and read the
 * screen size. getForegroundPackageName calls getHomePackageName so the launcher is not reported;
 * the other methods are independent and keep no state.
 */
package tv.miroro.record.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

public class SystemAppUtils {

    /**
     * Each numeric directory under /proc is a pid, and only processes that pass every filter below
     * and have a launch intent are returned. Entries that are not app processes or cannot be read
     * are skipped.
     */
    public static List<AndroidAppProcess> getRunningAppProcesses(Context context) {
        List<AndroidAppProcess> processes = new ArrayList<>();
        final File[] files = new File("/proc").listFiles();
        final PackageManager pm = context.getPackageManager();
        for (File file : files) {
            if (!file.isDirectory()) continue;

            int pid;
            try {
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException ignored) {
                continue;
            }

            try {
                AndroidAppProcess process = new AndroidAppProcess(pid);

                if (!process.foreground) {
                    continue;
                }

                // UIDs 1000-9999 belong to system components, since Android app UIDs start at
                // 10000, so such processes are excluded.
                if (process.uid >= 1000 && process.uid <= 9999) {
                    continue;
                }

                // A colon in the process name marks an app's secondary process, so only main
                // processes are kept.
                if (process.name.contains(":")) {
                    continue;
                }

                if(null != pm.getLaunchIntentForPackage(process.getPackageName())) {
                    processes.add(process);
                }

            } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
            } catch (IOException ignored) {
            }
        }

        return processes;
    }

    public static String getHomePackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, 0);

        if (info != null && info.activityInfo != null) {
            String packageName = info.activityInfo.packageName;

            // When resolution lands on the system package "android" instead of a concrete
            // launcher, null is returned.
            if (packageName.equals("android")) {
                return null;
            }

            return packageName;
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getForegroundPackageName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested. From Lollipop onward this call returns only the caller's
        // own tasks, which pairs with isBelowLollipop.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);

        String pkg = null;
        if (!taskInfos.isEmpty()) {
            pkg = taskInfos.get(0).topActivity.getPackageName();
        }

        String home = getHomePackageName(context);
        // The result is null when the launcher itself is on top.
        if (pkg != null && pkg.equals(home)) {
            return null;
        }

        return pkg;
    }

    public static boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getAppLabel(Context context, String packageName) {
        String value = null;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The label is returned as a String, or null when the package is not installed.
        if(null != ai) {
            value = String.valueOf(pm.getApplicationLabel(ai));
        }
        return value;
    }
    public static ArrayList<String> getTopProcessNames() {
        ArrayList<String> processNames = new ArrayList<>();
        boolean startLine = false;

        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // `top` is run once for 15 entries. Lines are skipped until the header that starts
            // with "PID", and after it the last whitespace-separated column of each row is taken
            // as the name.
            process = runtime.exec("top -m 15 -n 1");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            int lineIndex = 0;
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();

                if (!startLine) {
                    startLine = line.startsWith("PID");
                    continue;
                }

                // Rows with lineIndex from 0 to 9 are kept, so at most ten names are returned even
                // though top lists fifteen. The remaining output is still read to the end.
                if (startLine && lineIndex <= 9) {
                    String[] elements = line.split("\\s+");
                    processNames.add(elements[elements.length - 1]);
                    lineIndex++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The child process is destroyed even after a read failure, so it is never left
            // running.
            if (process != null) {
                process.destroy();
            }
        }

        return processNames;
    }


    /**
     * 获取屏幕尺寸
     */
    @SuppressLint("NewApi")
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // Before API 13 the older getWidth and getHeight calls fill the point, and later versions
        // use getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        } else {
            display.getSize(point);
        }
        return point;
    }
}

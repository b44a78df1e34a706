/*
 * Static device helpers: listing foreground app processes from /proc, resolving the home launcher
 * and the top task's package, reading process names from top output, app labels and screen size.
 * The methods are independent except that getForegroundPackage relies on getHomePackage to exclude
 * the launcher.
 */
package tv.miroro.record.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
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

/**
 * App相关工具类
 */
public class AppUtils
{
    public static List<AndroidAppProcess> getAppProcesses(Context context) {
        List<AndroidAppProcess> processes = null;
        processes = new ArrayList<>();
        List<File> files = new ArrayList<>();
        File root = new File("/proc");
        //noinspection ConstantConditions
        for (File file : root.listFiles()) {
            if (file.isDirectory())
                files.add(file);
        }
        PackageManager pm = context.getPackageManager();
        for (File file : files) {
            int pid;
            try {
                // Only numeric /proc entries are process ids; names such as self fail parseInt and
                // are skipped.
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }

            try {
                AndroidAppProcess appProcess = new AndroidAppProcess(pid);
                // Keeps foreground processes with a uid below 1000 or above 9999, a name without
                // ':' (so com.app:remote is excluded), and a package with a launch intent.
                // Unreadable processes are skipped.
                if (appProcess.foreground
                        && (appProcess.uid < 1000 || appProcess.uid > 9999) && !appProcess.name.contains(":")
                        && pm.getLaunchIntentForPackage(appProcess.getPackageName()) != null) {
                    processes.add(appProcess);
                }
            } catch (AndroidAppProcess.NotAndroidAppProcessException | IOException ignored) {
            }
        }

        return processes;
    }

    public static String getHomePackage(Context conetxt){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = conetxt.getPackageManager();
        ResolveInfo resolveActivity = pm.resolveActivity(intent, 0);
        String pkg = null;
        // Null when resolution returns the system package "android", which the resolver returns
        // when no single home app is chosen.
        if(resolveActivity.activityInfo!=null && !resolveActivity.activityInfo.packageName.equals("android")){
            pkg = resolveActivity.activityInfo.packageName;
        }
        return pkg;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getForegroundPackage(Context context){
        String pkg = null;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; on Lollipop and later the platform limits this list to
        // the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            pkg = topActivity.getPackageName();
        }

        String homePkg = getHomePackage(context);
        // The launcher counts as no foreground app, so null comes back for the launcher or when no
        // task is reported.
        if(pkg != null && !pkg.equals(homePkg)){
            return pkg;
        }else{
            return null;
        }
    }

    public static boolean isPreLollipop(){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Get application label by package name.
     *
     * @param packageName package name.
     * @return application label
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the package is not installed.
        return ai != null ? String.valueOf(pm.getApplicationLabel(ai)) : null;
    }

    public static ArrayList<String>  getTopProcessNames()
    {
        ArrayList<String> names = new ArrayList<>();

        Runtime runtime=Runtime.getRuntime();
        Process process = null;
        try {
            process= runtime.exec("top -m 15 -n 1");// 取top输出中PID表头之后的前10个进程名
            BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line_head = "";

            String line="";
            int i = 0;

            while (true) {
                if ((line = bufferedReader.readLine()) == null) {
                    break;
                }
                line = line.trim();

                // Lines are skipped until one starts with "PID". Each later line then adds its
                // last whitespace-separated column, up to ten names. For example "1234 0% S
                // com.example.app" gives "com.example.app", and an empty line gives "".
                if (!line_head.equals("")) {
                    if(line_head.startsWith("PID")) {
                        if (i <= 9) {
                            String[] temp = line.split("\\s+");
                            names.add(temp[temp.length - 1]);
                            i++;
                        }
                    }
                    continue;
                }

                if (line.startsWith("PID")) {
                    line_head = line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even after an IOException, and any names already read are still returned.
            if (process != null) {
                process.destroy();
            }
        }

        return names;
    }

    @SuppressLint("NewApi")
    public static Point getScreenSize(Context context)
    {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // Display.getSize needs API level 13, so older levels use the width and height getters.
        if (android.os.Build.VERSION.SDK_INT < 13)
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        else
        {
            display.getSize(size);
        }

        return size;
    }
}

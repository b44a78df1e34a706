package tv.miroro.record.utils;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

/**
 * Background thread that checks about once a minute for the foreground app other than this one. It
 * keeps that app's package and label, so the last value stays when no new candidate is found.
 */
public class QueryFrontApp extends Thread {

    private AtomicBoolean stopped = new AtomicBoolean(false);

    private Object lock = new Object();

    private Context context = null;
    private String frontAppName = null;
    private String frontPackage = null;

    public QueryFrontApp(Context context) {
        super();
        this.context = context;
        setName("QueryFrontApp");
    }

    public String getFrontPackage() {
        return frontPackage;
    }

    public String getFrontAppName() {
        return frontAppName;
    }

    @Override
    public void run() {
        while (!stopped.get()) {
            if (AppUtils.isPreLollipop()) {
                String top = AppUtils.getForegroundPackage(context);
                // This app's own package never replaces the stored value.
                if (top != null && !context.getPackageName().equals(top)) {
                    frontPackage = top;
                    frontAppName = AppUtils.getAppLabel(context, frontPackage);
                }
            } else {
                List<AndroidAppProcess> cp = AppUtils.getAppProcesses(context);
                Log.d("", " current process == " + cp);

                if (cp != null) {
                    // First top process name that is running and is not this app
                    List<String> topnames = AppUtils.getTopProcessNames();
                    String top = null;
                    for (String topname : topnames) {
                        boolean found = false;
                        for (AndroidAppProcess ap : cp) {
                            if (topname.equals(ap.getPackageName())) {
                                // Matching this app's own process ends the inner search for that
                                // name without picking it.
                                found = topname.equals(context.getPackageName()) ? false : true;
                                break;
                            }
                        }
                        if (found) {
                            top = topname;
                            break;
                        }
                    }
                    // The home screen package is ignored, so the previous value is kept.
                    if (top != null && !top.equals(AppUtils.getHomePackage(context))) {
                        frontPackage = top;
                        frontAppName = AppUtils.getAppLabel(context, frontPackage);
                    }
                }

            }

            synchronized (lock) {
                try {
                    // The lock is private and never notified here, so the wait ends only on the 60
                    // s timeout or on an interrupt.
                    lock.wait(60000);
                } catch (InterruptedException e) {
                    // The interrupt from stopMonitoring ends up here. The loop then sees the
                    // stopped flag and exits.
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopMonitoring() {
        // The flag is set before the interrupt so that the woken loop exits instead of polling
        // again.
        stopped.set(true);
        this.interrupt();
    }

    public void startMonitoring() {
        // Thread.start may run only once. Calling this a second time throws
        // IllegalThreadStateException.
        this.start();
    }
}

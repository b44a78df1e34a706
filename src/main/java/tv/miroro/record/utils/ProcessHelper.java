/*
 * Shared singleton for background work and shell access: a pool of ten threads runs submitted
 * tasks, and a main-looper Handler posts work to the UI thread. Root is requested on the pool by
 * starting su, writing id to it and keeping the process only if the first output line contains
 * uid=0; the callback receives the live process, which is destroyed once the callback returns.
 * Other helpers run one shell command and read one output line, or probe fixed directories for an
 * su file, caching that answer.
 */
package tv.miroro.record.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 获得后台线程异步帮助类
 * 1. requestRoot 在后台创建ROOT进程, 通过回调返回结果
 * 2. runInBackground 获得一个全局的线程池
 * 3. runOnMainThread 获得一个全局的Handler
 * 4. isRecordingProcessRunning 判断是不是录制器在后台运行
 */
public class ProcessHelper {
    private static ProcessHelper instance = new ProcessHelper();

    public static ProcessHelper getInstance() {
        return instance;
    }


    private Handler mainHandler = null;
    private ExecutorService executor = null;
    private final int rootUnknown = -1;
    private final int rootNo = 0;
    private final int rootYes = 1;
    /**
     * Starts unknown; isDeviceRooted sets it to yes or no after its first probe and answers from
     * it afterwards.
     */
    private int rootState = rootUnknown;

    private ProcessHelper() {
        executor = Executors.newFixedThreadPool(10);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Writes the command to the process's stdin and returns only the first stdout line, blocking
     * until a line or end of stream; the process stays open. A null process falls back to
     * runShellCommand, and a null command yields null.
     */
    private String sendCommand(Process process, String command) {
        String result = null;
        if (process != null && command != null) {
            try {
                OutputStream os = process.getOutputStream();
                os.write(command.getBytes());
                os.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                result = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            result = runShellCommand(command);
        }
        return result;
    }

    /**
     * command的形式
     * ps | grep 路径
     */
    private String runShellCommand(String command) {
        Process process = null;
        BufferedReader reader = null;
        String result = null;
        try {
            if (!TextUtils.isEmpty(command)) {
                // A pipe needs a shell to interpret it, so such commands run through sh -c; others
                // are executed directly.
                if (command.contains("|")) {
                    process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
                } else {
                    process = Runtime.getRuntime().exec(command);
                }
                reader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));
                // Only the first line is returned, so a non-empty result means the command printed
                // at least one line; the process is destroyed afterwards.
                result = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * 判断进程是否以uid=0运行
     */
    private boolean checkRootAccess(Process process) {
        boolean rootFlag = false;
        if (process != null) {
            String r = sendCommand(process, "id \n");
            if (r != null) {
                // Any user other than uid 0, or no output at all, counts as not root.
                if (r.contains("uid=0")) {
                    rootFlag = true;
                }
            }
        }
        return rootFlag;
    }


    /**
     * Synchronized so concurrent requests start su one at a time; returns an su process that
     * passed the id check, or null when su fails to start or is not root.
     */
    public synchronized Process createRootProcess() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            if (!checkRootAccess(process)) {
                if (process != null) {
                    process.destroy();
                    process = null;
                }
            }
            LogUtils.debug("ROOT", "创建进程" + process);
        } catch (Exception e) {
            e.printStackTrace();
            process = null;
        }
        return process;
    }

    private void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    public void requestRoot(final RootCallBack callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Process process = createRootProcess();
                if (callback == null) {
                    destroyProcess(process);
                } else {
                    if (process == null) {
                        callback.onRootFailed();
                    } else {
                        callback.onRootGranted(process);
                    }
                    // Destroyed right after the callback returns, so onRootGranted must finish
                    // using the process before returning.
                    destroyProcess(process);
                }
            }
        });
    }

    public void runInBackground(Runnable runnable) {
        executor.submit(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public boolean isRecordingProcessRunning() {
        String tmp = runShellCommand(" ps | grep /data/data/com.jalvebex.miroro.lu/lib/libkasscreenrecord.so \n");
        return !TextUtils.isEmpty(tmp);
    }


    /**
     * Both methods are called on a pool thread, so UI work inside them needs runOnMainThread.
     */
    public interface RootCallBack {

        public void onRootGranted(Process process);

        public void onRootFailed();
    }

    public boolean isDeviceRooted() {
        boolean isRooted = false;
        if (rootState == rootYes) {
            isRooted = true;
        } else if (rootState == rootNo) {
            isRooted = false;
        } else {
            // Only checks for an su file in common binary directories without running it; the
            // first hit caches yes and returns at once.
            String[] paths = {"/system/bin/", "/system/xbin/",
                    "/system/sbin/", "/sbin/", "/vendor/bin/"};
            try {
                for (int i = 0; i < paths.length; i++) {
                    File file = new File(paths[i] + "su");
                    if (file != null && file.exists()) {
                        rootState = rootYes;
                        isRooted = true;
                        return isRooted;
                    }
                }
            } catch (Exception e) {
            }
            // Reached when no directory holds su or a probe throws; the no answer is cached for
            // later calls.
            rootState = rootNo;
        }
        return isRooted;
    }


}

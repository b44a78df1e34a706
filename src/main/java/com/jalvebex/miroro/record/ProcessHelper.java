/*
 * Runs shell commands for the recording code, either as short-lived processes or through an su
 * shell confirmed to run as uid 0. runWithRootProcess hands such a shell to a RootCallback on a
 * fixed pool of five threads and destroys it afterwards. execCommand backs isRecording and the
 * fallback of sendCommand, and it returns only the first line of output.
 */
package com.jalvebex.miroro.record;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 进程管理单例类
 */
public class ProcessHelper {
    private final String TAG = "ProcessHelper";

    /**
     * Created eagerly when the class loads; every caller shares its thread pool.
     */
    private static ProcessHelper instance = new ProcessHelper();
    private AtomicInteger threadCounter = new AtomicInteger(0);

    private ExecutorService executor = null;

    public static ProcessHelper getInstance() {
        return instance;
    }

    private ProcessHelper() {
        // Threads are named ProcessHelper-0, ProcessHelper-1 and so on from the shared counter.
        executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
            @Override public Thread newThread(Runnable runnable) {
                return new Thread(runnable, TAG + "-" + threadCounter.getAndIncrement());
            }
        });
    }

    /**
     * Writes cmd to the process's stdin and blocks until one stdout line arrives. Only that line
     * is returned, and null means no output or an I/O error. A null process or cmd falls back to a
     * one-off process.
     */
    private String sendCommand(Process process, String cmd) {
        String output = null;
        if (process == null || cmd == null) {
            //没创建的root进程,则新建临时进程
            output = execCommand(cmd);
        } else {
            try {
                OutputStream os = process.getOutputStream();
                os.write(cmd.getBytes());
                os.flush();
                InputStream in = process.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                output = br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    private String execCommand(String command) {
        String output = null;
        BufferedReader reader = null;
        Process process = null;
        if (!TextUtils.isEmpty(command)) {
            try {
                // Runtime.exec does not go through a shell, so a pipe only works when the whole
                // command is handed to sh -c.
                if (command.contains("|")) {
                    process = Runtime.getRuntime().exec(new String[] { "sh", "-c", command });
                } else {
                    process = Runtime.getRuntime().exec(command);
                }
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                output = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
                // The process is destroyed once the first line is read, so later output of a
                // long-running command is never seen.
                if (process != null) {
                    process.destroy();
                }
            }
        }
        return output;
    }

    /**
     * Runs id through the given shell; it counts as root only if the reply contains uid=0.
     */
    private boolean isRoot(Process process) {
        boolean isRoot = false;
        if (process != null) {
            String output = sendCommand(process, "id \n");
            if (output != null && output.contains("uid=0")) {
                isRoot = true;
            }
        }
        return isRoot;
    }

    /**
     * Synchronized so only one su process is started and probed at a time. Returns null when su
     * fails to start or the shell is not uid 0.
     */
    public synchronized Process createRootProcess() {
        //创建root进程
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            if (!isRoot(process) && process != null) {
                process.destroy();
                process = null;
            }
            Log.d(TAG, "创建进程" + process);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return process;
    }

    private void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Sends kill for pid through a new su shell and waits for it to exit; returns true in every
     * case, with errors only logged.
     */
    public boolean killProcess(int pid) {
        boolean result = true;
        DataOutputStream outputStream = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            outputStream = new DataOutputStream(process.getOutputStream());
            String command = "kill " + pid + " \n";
            outputStream.writeBytes(command);
            //必须添加exit退出，否则waitFor会一直等待
            outputStream.writeBytes("exit \n");
            outputStream.flush();
            int ret = process.waitFor();
            Log.d(TAG, "waitFor : " + ret);
        } catch (Exception e) {
            //表示ROOT权限.失败执行
            Log.e(TAG, "Unexpected error - Here is what I know:", e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * Runs on a pool thread. The process is destroyed as soon as the callback returns, so
     * onSuccess must finish all use of it before returning.
     */
    public void runWithRootProcess(final RootCallback callback) {
        executor.submit(new Runnable() {
            @Override public void run() {
                Process process = createRootProcess();
                if (callback != null) {
                    if (process == null) {
                        callback.onFailure();
                    } else {
                        callback.onSuccess(process);
                    }
                }
                destroyProcess(process);
            }
        });
    }

    /**
     * True when the ps and grep pipeline prints any line.
     */
    public boolean isRecording() {
        String ret = execCommand(" ps | grep /data/data/.*/libkasscreenrecord.so \n");
        return !TextUtils.isEmpty(ret);
    }

    public interface RootCallback {
        void onSuccess(Process process);

        void onFailure();
    }
}

/*
 * Fetches a server setting through AccessKeyTask, retrying failed fetches, and on success notifies
 * Agent and schedules a repeating refresh whose period comes from the response. Each tick of
 * SchedualAccessKey calls startAccessKeyTask again, so fetching and scheduling form a loop that
 * keeps at most one refresh future in the static field. A separate one-shot Timer checks, 50
 * seconds after startTimer, whether the access key is still empty while forced bypass is on, and
 * then tells the TMCPListener on the main thread.
 */
package com.tm.sdk.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tm.sdk.config.BaseConfig;
import com.tm.sdk.proxy.Agent;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.proxy.TMCPListener;
import com.tm.sdk.schedual.SchedualFuture;
import com.tm.sdk.schedual.SchedualTask;
import com.tm.sdk.task.AccessKeyTask;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.MatoLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时更新accesskey
 */
public class AccessKeyManager {

    public static final String TAG = "AccessKeyManager";

    private static SchedualFuture accessKeySchedualFuture;

    private static Timer timer;

    private static TimerTask timerTask;

    private static int retryCount = 0;

    public static void startAccessKeyTask(){
        retryCount = 0;
        getAccessKeyTask();
    }

    private static void getAccessKeyTask(){
        // Incremented before each fetch, so three attempts are made in all: after failures at
        // counts 1 and 2 it retries, and after the third failure 3 < 3 is false and fetching stops
        // until the next startAccessKeyTask.
        retryCount = retryCount + 1;
        AccessKeyTask task = new AccessKeyTask();
        task.setListener(new AccessKeyTask.Listener() {
            @Override
            public void onResponseFailture(String response) {
                if (retryCount < 3){
                    getAccessKeyTask();
                }
            }

            @Override
            public void onResponseSuccess(String response) {
                Agent.wspxSettingChanged();
                startSchedualAccessKey(response);
            }
        });
        Proxy.getGeneralHttpExecutor().execute(task);
    }

    public static void startSchedualAccessKey(String response){
        // The response is Base64 text of a decimal number of seconds; if decoding or parsing
        // fails, this default of 300 stays.
        int accessKeyPeriod = 300;//5分钟 （秒数）
        try {
            byte[] requestBT = Base64.decode(response, Base64.DEFAULT);
            accessKeyPeriod = Integer.valueOf(new String(requestBT));
        } catch (Exception e) {
        }
        try {
            // Seconds become milliseconds, and zero or negative values fall back to five minutes:
            // decoded text "600" gives 600000 ms, "0" gives 300000 ms.
            if (accessKeyPeriod <= 0){
                accessKeyPeriod = 5 * 60 * 1000;//5分钟
            } else {
                accessKeyPeriod = accessKeyPeriod * 1000;
            }
            // A schedule with the same period is kept, so the success callback after each tick
            // does not restart the countdown; a different period cancels it and submits a new one.
            // If the cast fails, the error is only logged and nothing new is scheduled.
            boolean create = true;
            if (accessKeySchedualFuture != null) {
                if (accessKeyPeriod != ((SchedualAccessKey) accessKeySchedualFuture.getTask()).getPeriod()) {
                    accessKeySchedualFuture.cancel();
                }
                else {
                    create = false;
                }
            }
            if (create) {
                accessKeySchedualFuture = BusinessUtil.submitSchedualTask(new SchedualAccessKey(accessKeyPeriod));
            }
        } catch (Throwable e) {
            MatoLog.e(TAG, "schedual auth error", e);
        }

    }

    private static class SchedualAccessKey extends SchedualTask {

        private final long period;

        public SchedualAccessKey(int period) {
            super();
            this.period = period;
            MatoLog.d(TAG, "start schedual accessKey, period: " + period + " ms");
        }

        @Override
        protected long getPeriod() {
            return period;
        }

        @Override
        protected void onTimer() {
            AccessKeyManager.startAccessKeyTask();
        }

        /**
         * The first refresh comes one full period after scheduling, not immediately.
         */
        @Override
        protected long getInitialDelay() {
            return period;
        }
    }

    public static void startTimer(){
        try {
            if (timer != null){
                cancelTimer();
            }
            // Runs on the Timer's own thread, so the listener call is posted to a main-looper
            // Handler to run on the UI thread.
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    String accessKey = Agent.getMaaConfig().getAccessKey();
                    if (accessKey != null && accessKey.length() > 0)
                        return;
                    if (BaseConfig.getInstance().getForceBypass() != 1)
                        return;
                    final TMCPListener listener = Proxy.getTMCPListener();
                    if (listener != null){
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProxyDetected(false);
                            }
                        });
                    }
                }
            };
            timer = new Timer();
            // Runs once after 50000 ms and does not repeat.
            timer.schedule(timerTask, 50000);
        }catch (Exception e){
        }

    }

    /**
     * Clearing the field lets the next startTimer build a fresh Timer, since a cancelled Timer
     * cannot schedule again.
     */
    public static void cancelTimer(){
        if (timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

}

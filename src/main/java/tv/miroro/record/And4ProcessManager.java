/*
 * Starts a native service through a root shell and reports, through RemoteServiceStatusListener,
 * whether it came up. startWithRoot asks ProcessHelper for a root shell. launchRemote then either
 * reuses a service that is already available or writes commands into that shell to start the
 * native binary with a random session key. In both cases a background HandlerThread installs the
 * daemon and polls the connection status, posting the outcome to resultHandler, which stops the
 * polling thread and calls the listener. killRemote stops recording, uninstalls the daemon and
 * shuts the polling thread down.
 */
package tv.miroro.record;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.security.SecureRandom;

import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ProcessHelper;
import tv.miroro.record.utils.RTMPStatistics;
import tv.miroro.record.utils.Utils;

public class And4ProcessManager{

    private final static String LOG_TAG = And4ProcessManager.class.getSimpleName();
    private Context context = null;
    Process process = null;
    DataOutputStream outputStream = null;
    DataInputStream inputStream = null;
    Thread remoteThread = null;
    Thread monitorThread = null;
    private int retryCount = 0;
    /**
     * Random value in 20000..39999, regenerated on each launch and passed both on the launch
     * command line and to InstallDeamon.
     */
    long sessionKey;

    final long timeoutMillis = 20000;

    private Handler queryHandler = null;
    private HandlerThread handlerThread = null;

    /**
     * 创建
     */
    public static And4ProcessManager create(Context context)
    {
        return new And4ProcessManager(context);
    }

    public And4ProcessManager(Context context)
    {
        this.context = context;
    }

    /**
     * A status listener is required before anything runs, since both root failure and the launch
     * outcome are reported only through it; without one this throws IllegalStateException.
     */
    public void startWithRoot()
    {
        if (statusListener == null)
        {
            throw new IllegalStateException("you should set "+RemoteServiceStatusListener.class.getSimpleName()
            +" for this "+LOG_TAG);
        }

        ProcessHelper.getInstance().requestRoot(new ProcessHelper.RootCallBack()
        {
            @Override
            public void onRootGranted(Process p)
            {
                // The granted root shell is kept so launchRemote can write into it.
                And4ProcessManager.this.process = p;
                launchRemote();
            }

            @Override
            public void onRootFailed()
            {
                statusListener.onError(context.getString(R.string.str_record_not_root));
            }
        });
    }

    private RemoteServiceStatusListener statusListener = null;

    public interface RemoteServiceStatusListener{

        void onServiceStarted();

        void onError(String errMsg);

    }

    public void setStatusListener(RemoteServiceStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Only server type 2 is checked; for any other type the result stays false and launchRemote
     * starts a new process. The service counts as available only when the daemon is running,
     * getService returns a non-zero id, and both the availability and version checks pass. A
     * service that runs but fails a check is killed by its id so a fresh one can replace it; for
     * example, id 1234 running with a failed version check gets killProcess(1234).
     */
    private boolean isServiceAvailable2()
    {
        boolean isServiceAvailable = false ;
        if(2 == RecorderUtil.getInstance().getServerType())
        {
            LogUtils.info(LOG_TAG, "query service start");
            int nserviceid = 0;

            boolean isServerRunning = false;
            if(Utils.isDaemonRunning()) {
                nserviceid = RecorderUtil.getInstance().getService();
                isServerRunning = ( 0 != nserviceid);
            }
            isServiceAvailable = isServerRunning && RecorderUtil.getInstance().isServiceAvailable() && RecorderUtil.getInstance().checkServiceVersion() ;
            LogUtils.info(LOG_TAG, "query service end, isServerRunning = " + isServerRunning + ", isServiceAvailable = " + isServiceAvailable);
            if(isServerRunning && (!isServiceAvailable))
            {
                LogUtils.info(LOG_TAG, "query service end, kill dead service, pid = " + nserviceid);
                if(nserviceid > 0)
                    Utils.killProcess(nserviceid);
            }
        }

        return isServiceAvailable;
    }

    private void launchRemote() {

        // A fresh key and reset statistics come before every launch attempt, including the reuse
        // path.
        generateSessionKey();
        RTMPStatistics.getInstance().reset();
        boolean isServiceAvailable = isServiceAvailable2();
        LogUtils.info(LOG_TAG, "isServiceAvailable = "+isServiceAvailable);
        if(!isServiceAvailable)
        {
            String szxml = Utils.getTempFilePath() ;
            DataInputStream dis = null ;
            LogUtils.info("", "launchRemote---------------------------3-");
            try {
                LogUtils.info("", "launchRemote------------------------4----");
                // Commands go into the root shell's standard input: the library is first made
                // executable, then run with the server type and session key as arguments.
                outputStream = new DataOutputStream(process.getOutputStream());
                dis = new DataInputStream(process.getInputStream());

                String tmp = "chmod 755 /data/data/com.jalvebex.miroro.lu/lib/libkasscreenrecord.so \n";
                outputStream.writeBytes(tmp);
                outputStream.flush();

                outputStream.writeBytes("/data/data/com.jalvebex.miroro.lu/lib/libkasscreenrecord.so " +
                        ""+RecorderUtil.getInstance().getServerType()+" " +
                        sessionKey+"\n");
                outputStream.flush();
                // Polling starts before waitFor, because waitFor blocks until the root shell exits
                // and the query thread must already be watching for the daemon.
                startServiceQuery();

                int result = process.waitFor();
                LogUtils.info("", "launchRemote--------------------result=" + result);

            } catch (Exception e) {
                LogUtils.error("", "Unexpected error - Here is what I know:"+e.getMessage());
            }
            finally {
                // Cleanup errors are swallowed so the process reference is always cleared
                // afterwards.
                try {
                    if(outputStream != null)
                    {
                        outputStream.close();
                    }
                    if(dis != null)
                    {
                        dis.close();
                    }
                    process.destroy();
                }catch(Exception ex)
                {
                }
                process = null ;
            }
            // The temporary file path from Utils is removed after the launch whether or not it
            // succeeded.
            if(null != szxml && szxml.length() > 0)
            {
                File filetmp = new File(szxml);
                if(filetmp.exists())
                {
                    filetmp.delete();
                }
            }
        }
        else
        {
            // An available service is not relaunched; only the install and poll sequence runs.
            startServiceQuery();
        }
    }

    /**
     * Teardown order is: stop recording, uninstall the daemon, then interrupt the remote thread
     * and drop the process reference. The query thread is stopped only while it is alive, after
     * its queued install and poll messages are discarded.
     */
    public void killRemote() {
        RecorderUtil.getInstance().RecorderStop();
        RecorderUtil.getInstance().UninstallDeamon();
        LogUtils.warn(LOG_TAG, " kill remote ");
        if (remoteThread != null) {
            remoteThread.interrupt();
            remoteThread = null;
        }
        process = null;
        if (queryHandler != null) {
            if (handlerThread != null && handlerThread.isAlive()) {
                queryHandler.removeCallbacksAndMessages(null);
                handlerThread.quitSafely();
            }
        }


    }

    private void generateSessionKey(){
        // Masking the sign bit keeps the value non-negative before the modulo. For example, a
        // masked 123456 gives 123456 % 20000 = 3456, and adding 20000 gives 23456; results always
        // lie in 20000..39999.
        sessionKey = (new SecureRandom().nextLong() & Long.MAX_VALUE)%20000+20000;
    }

    /**
     * Built without a Looper argument, so it runs on the thread that created this manager. Any
     * result first clears and quits the query thread, so one outcome ends all further install or
     * poll steps.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LogUtils.debug(LOG_TAG, " current thread id == "+Thread.currentThread().getId());
            queryHandler.removeCallbacksAndMessages(null);
            handlerThread.quitSafely();
            switch (msg.what){

                // remote service connected
                case 85:
                    if(null != statusListener){
                        statusListener.onServiceStarted();
                    }
                    break;

                // connection timed out
                case 68:
                    String errMsg = context.getString(R.string.err_livingbuild_timeout);
                    if(null != statusListener){
                        statusListener.onError(errMsg);
                    }
                    break;

                // daemon install failed
                case 51:
                    errMsg = context.getString(R.string.err_failed_buildremote);
                    if(null != statusListener){
                        statusListener.onError(errMsg);
                    }
                    break;

                default:
                    break;

            }
        }
    };


    private void startServiceQuery(){
        // A new thread is built only when none is alive; a call while one is running leaves the
        // ongoing query untouched.
        if (handlerThread == null || queryHandler == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("queryRemoteServiceThread");
            handlerThread.start();
            queryHandler = new Handler(handlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    LogUtils.debug(LOG_TAG, " current thread id =ssss= "+Thread.currentThread().getId());
                    switch (msg.what){

                        // install the daemon
                        case 17:
                            // Each attempt installs with the current session key. If the daemon is
                            // running afterwards, polling begins; otherwise another attempt
                            // follows 1500 ms later.
                            if(retryCount++<=3)
                            {
                                RecorderUtil.getInstance().InstallDeamon(sessionKey);
                                if(Utils.isDaemonRunning())
                                {
                                    sendEmptyMessage(34);
                                }
                                else
                                {
                                    sendEmptyMessageDelayed(17, 1500);
                                    Log.w(LOG_TAG, " install again");
                                }
                            }
                            else
                            {
                                resultHandler.sendEmptyMessage(51);
                                Log.w(LOG_TAG, " install failed");
                            }
                            break;

                        // poll the remote service connection
                        case 34:
                            // The 30 second limit counts from RecorderUtil's mTimeStamapMillis,
                            // not from when polling began; polling repeats every second until the
                            // service connects or that limit passes.
                            if(RecorderUtil.getInstance().mStatus!=RecorderUtil.Status.CONNECTED)
                            {
                                if(System.currentTimeMillis()-RecorderUtil.getInstance().mTimeStamapMillis>30*1000)
                                {
                                  resultHandler.sendEmptyMessage(68);
                                    Log.w(LOG_TAG, " connect failed");
                                }
                               else
                                {
                                    sendEmptyMessageDelayed(34, 1000);
                                    Log.w(LOG_TAG, " connect again");
                                }
                            }
                            else {
                                resultHandler.sendEmptyMessage(85);
                            }

                            break;
                        default:
                            break;
                    }
                }
            };

            // The first install attempt comes 500 ms after the thread starts, each new query with
            // its four attempts again.
            retryCount = 0;
            queryHandler.sendEmptyMessageDelayed(17, 500);

        }
    }


}

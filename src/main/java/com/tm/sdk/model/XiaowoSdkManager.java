/*
 * Runs calls into IpFlow one at a time through a static first-in first-out queue of XiaowoSdkJob:
 * type 1 calls init, 2 calls reAuthWithOrderType and 3 calls getUrlList. currJob marks the call in
 * flight. The init and URL-list callbacks save results into GeneralState and then call
 * doXiaowoSdkJob to start the next job. A type 2 job gets no callback, so the queue moves past it
 * when a later add finds it stale. The init callback can also start an order-status check, tried
 * at most three times; on success it stores a token and may switch on the proxy.
 * startSchedualXiaowoAuth keeps a periodic task that queues type 1 jobs.
 */
package com.tm.sdk.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tm.sdk.config.BaseConfig;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.schedual.SchedualFuture;
import com.tm.sdk.schedual.SchedualTask;
import com.tm.sdk.task.CheckOrderStatusTask;
import com.tm.sdk.task.XiaowoSdkJob;
import com.tm.sdk.utils.BusinessUtil;
import com.tm.sdk.utils.MatoLog;
import com.tm.sdk.utils.SdkMode;
import com.unicom.xiaowo.IpFlow;
import com.unicom.xiaowo.inner.tools.interf.SdkResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaowoSdkManager {

    public static final String TAG = "XiaowoSdkManager";
    /**
     * Created lazily by init; doXiaowoSdkJob returns at once while it is null.
     */
    private static List<XiaowoSdkJob> xiaowoSdkJobList = null;
    /**
     * Cleared the first time the auto-active condition passes, so the order-status check starts at
     * most once per process.
     */
    private static boolean isFirstCheckAutoActive = true;
    public static boolean autoActiveNeedCallbackCP = false;
    /**
     * The job whose IpFlow call is in flight, or null when the queue was empty at the last
     * doXiaowoSdkJob.
     */
    private static XiaowoSdkJob currJob;

    public static void init() {
        if(xiaowoSdkJobList == null) {
            xiaowoSdkJobList = new ArrayList<XiaowoSdkJob>();
        }
    }

    /**
     * A null item only tries to advance the queue. Example: currJob stamped at 10000 ms and now
     * 26000 ms gives 16000 > 15000, so the next job starts; a late callback from the passed-over
     * job then calls doXiaowoSdkJob and starts one more.
     */
    public static synchronized void addXiaowoSdkJob(Context context, XiaowoSdkJob item) {
        init();
        if(item != null) {
            xiaowoSdkJobList.add(item);
        }
        // run the next job when idle or when the current one has been pending for over 15 seconds
        if(currJob == null || System.currentTimeMillis() - currJob.getTime() > 15000L) {
            doXiaowoSdkJob(context);
        }
    }


    public static synchronized void doXiaowoSdkJob(Context context) {
        try {
            if(xiaowoSdkJobList == null) {
                return;
            }
            // Cleared first so that an empty queue leaves the manager idle and the next add runs
            // its job at once.
            currJob = null;
            Iterator<XiaowoSdkJob> xiaowoSdkJobIterator = xiaowoSdkJobList.iterator();
            while (xiaowoSdkJobIterator.hasNext()) {
                currJob = xiaowoSdkJobIterator.next();
                xiaowoSdkJobIterator.remove();
                break;
            }
            if(currJob != null) {
                currJob.setTime(System.currentTimeMillis());
                if (currJob.getType() == 1) {
                    IpFlow.getInstance(context).init(currJob.getCpID(), currJob.getAppID(), currJob.getAppKey(), onAuthCallBack);
                } else if (currJob.getType() == 2) {
                    IpFlow.getInstance(context).reAuthWithOrderType(context, currJob.getWoType(), currJob.getWoStatus(), currJob.getPhoneNumber(), currJob.getWoIdKey());
                    // No callback follows a reauth, so currJob stays set until an add passes the
                    // stale check.
                    BusinessUtil.getGeneralState().saveGeneralFlag(0);
                } else if (currJob.getType() == 3) {
                    IpFlow.getInstance(context).getUrlList(context, currJob.getPhoneNumber(), currJob.getCpID(), currJob.getAppID(), onGetUrlListCallBack);
                }
            }
        } catch (Exception e) {
            // After a failure currJob may still hold the job, so the queue waits for the stale
            // check in addXiaowoSdkJob.
            MatoLog.e(TAG, "doXiaowoSdkJob error", e);
        }

    }


    private static SdkResult onAuthCallBack = new SdkResult() {
        @Override
        public void onResult(int resCode, String resultStr) {
            BusinessUtil.getGeneralState().saveGeneralXiaowoOrderStatus(resCode);
             try {
                Log.d("Xiaowo", "autoactive xiaowoinit callback resCode :" + resCode);
                JSONObject xiaowoObj = new JSONObject(resultStr);
                String phoneNumber = xiaowoObj.optString("phoneNumber");
                // Codes other than 1002, 1003 and 9999 store the number even when optString found
                // none and returned an empty string.
                if(resCode != XiaoWoResCode.NOTUNICOM && resCode != XiaoWoResCode.GETPHONENUMFAILED && resCode != XiaoWoResCode.SYSTEMERROR) {
                    BusinessUtil.getGeneralState().saveGeneralXiaowoPhoneNumber(phoneNumber);
                }

                if (BaseConfig.getInstance().getXiaowoAutoAuth() == 1 && isFirstCheckAutoActive && resCode == XiaoWoResCode.SUCCESS &&
                        !TextUtils.isEmpty(phoneNumber) && !BusinessUtil.isWspxOrdered()) {
                    // The counter is reset before the first request so the retry limit in
                    // requestCheckOrderStatus counts from zero.
                    isFirstCheckAutoActive = false;
                    requestCount = 0;
                    requestCheckOrderStatus(phoneNumber);
                }
                // getJSONArray throws if "data" is absent. The catch then queues a URL-list job
                // and starts the next job.
                JSONArray jsonArray = xiaowoObj.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    parseCallBackResult(jsonArray);
                } else {
                    // currJob is still the fresh auth job, so addXiaowoSdkJob normally only
                    // enqueues this URL-list job and the doXiaowoSdkJob call below starts it.
                    doXiaowoGetUrlList();
                }
                doXiaowoSdkJob(BusinessUtil.getWspxContext());
            }catch (JSONException e) {
                 doXiaowoGetUrlList();
                 e.printStackTrace();
                 doXiaowoSdkJob(BusinessUtil.getWspxContext());
            }
        }
    };

    private static SdkResult onGetUrlListCallBack = new SdkResult() {
        @Override
        public void onResult(int resCode, String resultStr) {
            BusinessUtil.getGeneralState().saveGeneralXiaowoOrderStatus(resCode);
            try {
                if (resCode == XiaoWoResCode.SUCCESS) {
                    // The result text is parsed as an array only on success. A parse error starts
                    // the next job from the catch.
                    JSONArray jsonArray = new JSONArray(resultStr);
                    if(jsonArray != null && jsonArray.length() > 0) {
                        parseCallBackResult(jsonArray);
                    }
                }
                // Runs for success and failure codes alike to start the next queued job.
                doXiaowoSdkJob(BusinessUtil.getWspxContext());
            } catch (JSONException e) {
                e.printStackTrace();
                doXiaowoSdkJob(BusinessUtil.getWspxContext());
            }
        }
    };


    /**
     * Only urlId "order" and "flowquery" are stored; a later item with the same urlId overwrites
     * the earlier value. An item without urlId or url throws JSONException, which ends the loop
     * but keeps what was already saved.
     */
    private static void parseCallBackResult(JSONArray jsonArray) {
        try {
            int len = jsonArray.length();
            String result = "";
            for (int i = 0; i < len; i++) {
                JSONObject item = (JSONObject) jsonArray.get(i);
                if(item.getString("urlId").equals("order")) {
                    result = item.getString("url");
                    if(!TextUtils.isEmpty(result)) {
                        BusinessUtil.getGeneralState().saveGeneralXiaowoOrderUrl(result);
                        // the auth result is the query part after the last '?'
                        int startIndex = result.lastIndexOf('?');
                        String authResult = "";
                        // Examples: "x?a=1" gives "a=1", "x?a?b" gives "b", and "x?" or text
                        // without '?' saves an empty auth result.
                        if(startIndex >= 0 && startIndex + 1 < result.length()) {
                            authResult = result.substring(startIndex + 1);
                        }
                        BusinessUtil.getGeneralState().saveGeneralXiaowoAuthResult(authResult);
                    }
                }else if(item.getString("urlId").equals("flowquery")) {
                    result = item.getString("url");
                    if(!TextUtils.isEmpty(result)) {
                        BusinessUtil.getGeneralState().saveGeneralXiaowoFlowUrl(result);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static int requestCount = 0;
    public static void requestCheckOrderStatus(final String phoneNumber) {
        // Failures at counts 1 and 2 retry and the failure at count 3 stops, so at most three
        // requests are made.
        requestCount++;
        final CheckOrderStatusTask task = new CheckOrderStatusTask(phoneNumber);
        task.setListener(new CheckOrderStatusTask.Listener() {
            @Override
            public void onResponseSuccess(final int status, final String xiaoWoToken) {
                // The reply is handled on the main thread through its Looper, so the listener and
                // Proxy calls below run there and not on the executor.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(status == 1 && (!TextUtils.isEmpty(xiaoWoToken))){
                            // Token and status are saved only when status is 1, the token is
                            // non-empty and the listener exists and returns true; startPermit then
                            // decides whether the proxy calls and startWspx run.
                            if(Proxy.getTMCPListener() != null && Proxy.getTMCPListener().onAutoActiveCallback()) {
                                Log.d("Xiaowo", "autoactive onAutoActiveCallback result : " + true + " !!!");
                                GeneralState generalState = BusinessUtil.getGeneralState();
                                generalState.saveGeneralToken(xiaoWoToken);
                                generalState.saveGeneralStatus(status);
                                autoActiveNeedCallbackCP = true;
                                if(BusinessUtil.startPermit()){
                                    Proxy.setViaProxy(true);
                                    Proxy.doAuth(true);
                                    BusinessUtil.startWspx(BusinessUtil.getWspxContext());
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onResponseFailture() {
                if(requestCount < 3) {
                    requestCheckOrderStatus(phoneNumber);
                }
            }
        });
        Proxy.getGeneralHttpExecutor().execute(task);
    }

    public static synchronized void doXiaowoAuth() {
        GeneralState generalState = BusinessUtil.getGeneralState();
        // Queues nothing unless SdkMode is 1 and getGeneralIsXiaowo is 1; the URL-list and reauth
        // helpers below use the same guard.
        if(SdkMode.getMode() == 1 && generalState != null && generalState.getGeneralIsXiaowo() == 1) {
            XiaowoSdkJob xiaowoSdkJob = new XiaowoSdkJob(1, generalState.getGeneralXiaowoCpID(),
                    generalState.getGeneralXiaowoAppID(), generalState.getGeneralXiaowoAppKey());
            addXiaowoSdkJob(BusinessUtil.getWspxContext(), xiaowoSdkJob);
        }
    }

    public static synchronized void doXiaowoGetUrlList() {
        GeneralState generalState = BusinessUtil.getGeneralState();
        if(SdkMode.getMode() == 1 && generalState != null && generalState.getGeneralIsXiaowo() == 1) {
            XiaowoSdkJob xiaowoSdkJob = new XiaowoSdkJob(3, generalState.getGeneralXiaowoCpID(),
                    generalState.getGeneralXiaowoAppID(), generalState.getGeneralXiaowoPhoneNumber());
            addXiaowoSdkJob(BusinessUtil.getWspxContext(), xiaowoSdkJob);
        }
    }

    public static synchronized void doXiaowoReauth() {
        GeneralState generalState = BusinessUtil.getGeneralState();
        if(SdkMode.getMode() == 1 && generalState != null && generalState.getGeneralIsXiaowo() == 1) {
            XiaowoSdkJob xiaowoSdkJob = new XiaowoSdkJob(2,
                    generalState.getGeneralXiaowoType(),
                    generalState.getGeneralXiaowoStatus(),
                    generalState.getGeneralXiaowoPhoneNumber(),
                    generalState.getGeneralXiaowoIdKey());
            addXiaowoSdkJob(BusinessUtil.getWspxContext(), xiaowoSdkJob);
        }
    }


    private static SchedualFuture xiaowoAuthSchedualFuture = null;
    public static synchronized void startSchedualXiaowoAuth() {
        // Mode 0 returns before the cancel below, leaving any existing schedule running.
        if(SdkMode.getMode() == 0) return;
        boolean isSchedual = false;
        if(BusinessUtil.getGeneralState() != null
                && BusinessUtil.getGeneralState().getGeneralIsXiaowo() == 1
                && BusinessUtil.getWspxOrderStatus() == 0
                && BusinessUtil.getGeneralState().getGeneralXiaowoAuthAlways() == 1) {
            isSchedual = true;
        }

        try {
            if(xiaowoAuthSchedualFuture != null) {
                long interval = BusinessUtil.getGeneralState().getGeneralXiaowoAuthFreq() * 1000L;
                SchedualXiaowoAuth task = (SchedualXiaowoAuth)xiaowoAuthSchedualFuture.getTask();
                // The existing future is cancelled when no schedule is wanted or its period no
                // longer matches; a match keeps it and skips resubmitting. Example: freq 300 gives
                // 300000 ms, so a task running every 600000 ms is cancelled and replaced.
                if(!isSchedual || (task != null && interval != task.getPeriod())) {
                    xiaowoAuthSchedualFuture.cancel();
                } else {
                    isSchedual = false;
                }
            }

            if(isSchedual) {
                xiaowoAuthSchedualFuture = BusinessUtil.submitSchedualTask(
                        new SchedualXiaowoAuth(BusinessUtil.getGeneralState().getGeneralXiaowoAuthFreq()));
            }
        } catch (Throwable e) {
            MatoLog.e(TAG, "startSchedualXiaowoAuth error", e);
        }
    }

    private static class SchedualXiaowoAuth extends SchedualTask {

        private final long period;

        public SchedualXiaowoAuth(long seconds) {
            super();
            // Seconds to milliseconds, matching the interval computed in startSchedualXiaowoAuth:
            // 300 becomes 300000.
            period = seconds * 1000;
        }

        @Override
        protected long getInitialDelay() {
            return 0;
        }

        @Override
        protected long getPeriod() {
            return period;
        }

        @Override
        protected void onTimer() {
            // doXiaowoAuth rechecks the mode and the xiaowo flag but not the order status, so
            // ticks keep queuing jobs until startSchedualXiaowoAuth cancels the task.
            doXiaowoAuth();
        }

    }


}

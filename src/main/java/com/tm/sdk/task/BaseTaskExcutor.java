/*
 * Runs a BaseTask through an OkHttpUtils instance built with a timeout, 30 * 1000 by default.
 * execute validates the task's URL and method, then builds a GET, or a POST with the task's body.
 * A callback routes errors and response text back to the task's failure and success hooks. Invalid
 * tasks, and POSTs whose body is null, are logged or dropped without any callback.
 */
package com.tm.sdk.task;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.tm.sdk.http.okhttp.Callback;
import com.tm.sdk.http.okhttp.OkHttpUtils;
import com.tm.sdk.utils.MatoLog;

import java.io.IOException;

public class BaseTaskExcutor {

    private static final String TAG = "BaseTaskExcutor";
    private OkHttpUtils okHttpUtil;

    public BaseTaskExcutor() {
        this(30 * 1000);
    }

    public BaseTaskExcutor(long timeout) {
        okHttpUtil = new OkHttpUtils(timeout);
    }

    public int getTimeOut() {
        return okHttpUtil.getTimeOut();
    }

    public void execute(BaseTask task) {

        if (task == null) {
            throw new IllegalArgumentException("task can not be null");
        }

        // Each of buildUrl and getMethod is called once per execute, and the results are used for
        // both validation and the request.
        String url = task.buildUrl();
        int method = task.getMethod();

        if (!isValid(url, method)) {
            MatoLog.e(TAG, "invalid job, can not execute");
            return;
        }

        MatoLog.d(TAG, "execute " + task.getName());

        if (method == BaseTask.HTTP_POST) {

            // The body is built only for POST. A null body skips the request, so the task hears
            // nothing back.
            RequestBody requestBody = task.buildRequestBody();

            if (requestBody != null) {
                Request request = OkHttpUtils.getRequestBuilder()
                        .url(url)
                        .post(requestBody)
                        .build();
                okHttpUtil.execute(request, new DefaultCallback(task));
            }

        } else if (method == BaseTask.HTTP_GET) {

            Request request = OkHttpUtils.getRequestBuilder()
                    .url(url)
                    .get()
                    .build();
            okHttpUtil.execute(request, new DefaultCallback(task));
        }
    }

    /**
     * The URL check comes first, so a task with an empty URL and a bad method logs only the URL
     * message.
     */
    private boolean isValid(String url, int method) {

        boolean valid = false;

        if (TextUtils.isEmpty(url)) {
            MatoLog.e(TAG, "invalid task request url");
        } else if (method != BaseTask.HTTP_GET && method != BaseTask.HTTP_POST) {
            MatoLog.e(TAG, "invalid task method");
        } else {
            valid = true;
        }

        return valid;
    }

    private class DefaultCallback extends Callback {

        private final BaseTask task;

        public DefaultCallback(BaseTask task) {
            this.task = task;
        }

        @Override
        public void onError(Call call, Exception e, int statusCode) {
            MatoLog.d(TAG, "onError " + task.getName() + " error " + (e != null ? e.getMessage() : null));
            // A null exception is reported as "null message", the same placeholder the tasks use
            // for empty messages.
            if (e != null) {
                task.onResponseFailture(e.getMessage(),statusCode);
            } else {
                task.onResponseFailture("null message",statusCode);
            }
        }

        @Override
        public void onResponse(Response response) {
            try {
                // The body is read fully as a string. An IOException while reading is reported as
                // a failure with the response's HTTP code.
                String responseBody =response.body().string();
                MatoLog.d(TAG, "onResponse " + task.getName() + " response " +responseBody);
                task.onResponseSuccess(responseBody);
            } catch (IOException e) {
               e.printStackTrace();
               task.onResponseFailture(e.getMessage() != null ? e.getMessage() : "null message", response.code());
            }
        }
    }
}

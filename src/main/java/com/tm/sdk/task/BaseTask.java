/*
 * Base for HTTP tasks run by BaseTaskExcutor. A subclass gives the URL, the method and the POST
 * body, and receives either the response text or an error message with a status code.
 */
package com.tm.sdk.task;

import okhttp3.RequestBody;

public abstract class BaseTask {
    /**
     * These are the only method values BaseTaskExcutor accepts; any other value makes it log and
     * skip the task.
     */
    public static final int HTTP_GET = 0;
    public static final int HTTP_POST = 1;

    private final String name;

    public BaseTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract String buildUrl();

    protected abstract int getMethod();

    protected abstract void onResponseSuccess(String response);

    protected abstract void onResponseFailture(String msg,int statusCode);

    protected abstract RequestBody buildRequestBody();

}

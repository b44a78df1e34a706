/*
 * Application base that runs the initModules and initServer hooks, empty here, on startup and only
 * then calls AppUtils.init.
 */
package tv.miroro.record.common.base;

import android.app.Application;

import tv.miroro.record.common.utils.AppUtils;

public class BaseRecApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initModules();
        initServer();
        AppUtils.init(this);
    }

    protected void initModules() {

    }

    protected void initServer() {

    }
}

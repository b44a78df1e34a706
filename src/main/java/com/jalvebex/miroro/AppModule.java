/*
 * Dagger module that supplies the application object given to its constructor and the shared
 * instances returned by ApiClient.getInstance() and MyHttpMgr.getInstance().
 */
package com.jalvebex.miroro;

import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.parser.ApiClient;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private MiroRoTVApp application;

    public AppModule(MiroRoTVApp application) {
        this.application = application;
    }

    @Provides
    MiroRoTVApp provideApplication() {
        return application;
    }

    @Provides
    ApiClient provideChannel() {
        return ApiClient.getInstance();
    }

    @Provides
    MyHttpMgr provideHttpMgr() {
        return MyHttpMgr.getInstance();
    }
}

/*
 * Hands MyHttpMgr to Dagger: get delegates to provideHttpMgr, which calls AppModule.provideHttpMgr
 * on every request and throws NullPointerException with the shown message if it returns null.
 */
package com.jalvebex.miroro;

import com.jalvebex.miroro.myhttp.MyHttpMgr;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideHttpMgrFactory
        implements Factory<MyHttpMgr> {
    private AppModule module;

    public AppModule_ProvideHttpMgrFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public MyHttpMgr get() {
        return provideHttpMgr();
    }

    public MyHttpMgr provideHttpMgr() {
        return Preconditions.checkNotNull(module.provideHttpMgr(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

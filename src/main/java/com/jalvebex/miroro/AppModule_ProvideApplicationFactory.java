/*
 * Supplies MiroRoTVApp to Dagger by asking the stored AppModule each time get is called; a null
 * from provideApplication becomes a NullPointerException carrying the message shown.
 */
package com.jalvebex.miroro;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideApplicationFactory
        implements Factory<MiroRoTVApp> {
    private AppModule module;

    public AppModule_ProvideApplicationFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public MiroRoTVApp get() {
        return provideApplication();
    }

    public MiroRoTVApp provideApplication() {
        return Preconditions.checkNotNull(module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

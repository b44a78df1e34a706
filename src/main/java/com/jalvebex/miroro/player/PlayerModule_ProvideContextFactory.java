/*
 * Adapts PlayerModule.provideContext() to a Provider. It calls the module again on each get() and
 * throws NullPointerException with the given message when the module returns null.
 */
package com.jalvebex.miroro.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlayerModule_ProvideContextFactory implements Factory<Context> {  
  private final PlayerModule module;
  
  public PlayerModule_ProvideContextFactory(PlayerModule module) {  
    assert module != null;
    this.module = module;
  }
  
  @Override
  public Context get() {  
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(PlayerModule module) {  
    return new PlayerModule_ProvideContextFactory(module);
  }
}

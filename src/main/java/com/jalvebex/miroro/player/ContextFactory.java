/*
 * Supplies the Context held by a PlayerModule to the dependency graph; each get() goes through
 * provideContext(), which asks the module and throws NullPointerException with the given message
 * if the module returns null.
 */
package com.jalvebex.miroro.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final PlayerModule module;

  @Override
  public Context get() {  return provideContext();
  }

  public ContextFactory(PlayerModule module) {  assert module != null;
    this.module = module;
  }

  public Context provideContext() {  
    return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<Context> create(PlayerModule module) {  
    return new ContextFactory(module);
  }
}

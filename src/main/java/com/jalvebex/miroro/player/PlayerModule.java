/*
 * Module exposing the Context passed to its constructor; a null one is accepted here but fails
 * later in ContextFactory.
 */
package com.jalvebex.miroro.player;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class PlayerModule {

  private Context context;

  public PlayerModule(Context context) {
    this.context = context;
  }

  @Provides
  Context provideContext() {
    return context;
  }

}

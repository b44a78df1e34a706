/*
 * Provider that creates each PlayerViewHelper with its no-arg constructor and then runs the
 * members injector on it. Every get() therefore returns a new helper whose injected field is
 * already set.
 */
package com.jalvebex.miroro.player;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PlayerViewHelper_Factory implements Factory<PlayerViewHelper> {  
  private final MembersInjector<PlayerViewHelper> membersInjector;
  
  public PlayerViewHelper_Factory(MembersInjector<PlayerViewHelper> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }
  
  @Override
  public PlayerViewHelper get() {  
    return MembersInjectors.injectMembers(membersInjector, new PlayerViewHelper());
  }

  public static Factory<PlayerViewHelper> create(MembersInjector<PlayerViewHelper> membersInjector) {  
    return new PlayerViewHelper_Factory(membersInjector);
  }
}

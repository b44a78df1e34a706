/*
 * Creates a new PlayerState on every get() and runs the members injector on it before returning,
 * so callers receive it with its ItemQueues already set.
 */
package com.jalvebex.miroro.player;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PlayerStateFactory implements Factory<PlayerState> {
  private final MembersInjector<PlayerState> membersInjector;

  @Override
  public PlayerState get() {  return newInstance();
  }

  public PlayerStateFactory(MembersInjector<PlayerState> membersInjector) {  assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  public PlayerState newInstance() {  
    // Construction comes first and injection second, since the injector writes fields of an
    // existing object.
    return MembersInjectors.injectMembers(membersInjector, new PlayerState());
  }
  
  public static Factory<PlayerState> create(MembersInjector<PlayerState> membersInjector) {  
    return new PlayerStateFactory(membersInjector);
  }
}

/*
 * Fills the injected queues field of a PlayerState from the given provider; with ItemQueuesFactory
 * as the provider, each injection sets a newly built ItemQueues.
 */
package com.jalvebex.miroro.player;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayerStateMembersInjector implements MembersInjector<PlayerState> {
  private final Provider<ItemQueues> queuesProvider;

  @Override
  public void injectMembers(PlayerState instance) {  injectQueues(instance);
  }

  public PlayerStateMembersInjector(Provider<ItemQueues> queuesProvider) {  assert queuesProvider != null;
    this.queuesProvider = queuesProvider;
  }

  public static MembersInjector<PlayerState> create(Provider<ItemQueues> queuesProvider) {  
    return new PlayerStateMembersInjector(queuesProvider);
  }

  public void injectQueues(PlayerState instance) {  
    // A null target is rejected with NullPointerException before the provider is asked for
    // anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.queues = queuesProvider.get();
  }
}

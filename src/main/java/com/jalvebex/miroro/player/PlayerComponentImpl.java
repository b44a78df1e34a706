/*
 * Builds the player's dependency graph from a PlayerModule and uses it to fill a VideoPlayer's
 * fields. The builder must be given a module before build(). initialize() then wires providers in
 * dependency order: queues into PlayerState, the module's Context into the danmu provider, and
 * both results into the VideoPlayer injector. The PlayerState provider does not cache, so each
 * inject call gives the player a fresh PlayerState with its own ItemQueues.
 */
package com.jalvebex.miroro.player;

import android.content.Context;

import com.jalvebex.miroro.widget.danmu.DanmuController;
import com.jalvebex.miroro.widget.danmu.DanmuModule;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlayerComponentImpl implements PlayerComponent {
  private PlayerComponentImpl(PlayerComponentBuilder builder) {  assert builder != null;
    initialize(builder);
  }
  
  public static PlayerComponentBuilder builder() {  
    return new PlayerComponentBuilder();
  }

  private MembersInjector<PlayerState> playerStateInjector;
  private Provider<PlayerState> playerStateProvider;
  private MembersInjector<VideoPlayer> videoPlayerInjector;
  private Provider<Context> contextProvider;
  private Provider<DanmuController> danmuManagerProvider;
  
  /**
   * Each provider must exist before it is passed on; if these lines ran out of order, a
   * constructor would receive a still-null field.
   */
  private void initialize(final PlayerComponentBuilder builder) {  
    this.playerStateInjector = PlayerStateMembersInjector.create(ItemQueuesFactory.factory());
    
    this.playerStateProvider = PlayerStateFactory.create(playerStateInjector);
    
    this.contextProvider = ContextFactory.create(builder.playerModule);
    
    this.danmuManagerProvider = DanmuModule.create(contextProvider);
    
    this.videoPlayerInjector = VideoPlayerMembersInjector.create(playerStateProvider, danmuManagerProvider);
  }
  

  @Override
  public void inject(VideoPlayer player) {
    videoPlayerInjector.injectMembers(player);
  }

  public static final class PlayerComponentBuilder {
    private PlayerModule playerModule;
    
    private PlayerComponentBuilder() {
    }
    
    public PlayerComponent build() {
      // build() fails with IllegalStateException unless setPlayerModule was called first.
      if (playerModule == null) {
        throw new IllegalStateException(PlayerModule.class.getCanonicalName() + " must be set");
      }
      return new PlayerComponentImpl(this);
    }
    
  
    public PlayerComponentBuilder setPlayerModule(PlayerModule playerModule) {
      this.playerModule = Preconditions.checkNotNull(playerModule);
      return this;
    }
  }
}

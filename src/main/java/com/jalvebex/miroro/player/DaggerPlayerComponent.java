/*
 * Builds the graph that fills a VideoPlayer's fields. The Builder must be given a PlayerModule,
 * the constructor wires every provider once, and inject hands the player to the resulting members
 * injector. The module's Context feeds the DanmuGeter factory. A PlayerViewHelper factory, whose
 * helpers each receive a GiftAnimTaskMgr, joins it in the VideoPlayer injector.
 */
package com.jalvebex.miroro.player;

import android.content.Context;

import com.jalvebex.miroro.widget.danmu.DanmuGeter;
import com.jalvebex.miroro.widget.danmu.DanmuGeter_Factory;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerPlayerComponent implements PlayerComponent {
  private MembersInjector<PlayerViewHelper> playerViewHelperInjector;
  private Provider<PlayerViewHelper> playerViewHelperProvider;
  private Provider<Context> contextProvider;
  private Provider<DanmuGeter> danmuGeterProvider;
  private MembersInjector<VideoPlayer> videoPlayerInjector;
  
  private DaggerPlayerComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }
  
  public static Builder builder() {  
    return new Builder();
  }
  
  /**
   * Order matters: each line uses providers made on earlier lines. The helper injector must exist
   * before the helper factory, and both leaf providers must exist before the VideoPlayer injector
   * that combines them.
   */
  private void initialize(final Builder builder) {  
    this.playerViewHelperInjector = PlayerViewHelper_MembersInjector.create(GiftAnimTaskMgr_Factory.getInstance());
    this.playerViewHelperProvider = PlayerViewHelper_Factory.create(playerViewHelperInjector);
    this.contextProvider = PlayerModule_ProvideContextFactory.create(builder.module);
    this.danmuGeterProvider = DanmuGeter_Factory.create(contextProvider);
    this.videoPlayerInjector = VideoPlayer_MembersInjector.create(playerViewHelperProvider, danmuGeterProvider);
  }
  
  @Override
  public void inject(VideoPlayer videoPlayer) {
    // Each call asks the providers again, so every injected player receives objects fetched for
    // that call.
    videoPlayerInjector.injectMembers(videoPlayer);
  }

  public static final class Builder {
    private PlayerModule module;
    
    private Builder() {  
    }
    
    /**
     * A builder used without module() fails here with IllegalStateException, so no graph is made
     * without a Context source.
     */
    public PlayerComponent build() {
      if (module == null) {
        throw new IllegalStateException(PlayerModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerPlayerComponent(this);
    }
    
    public Builder module(PlayerModule module) {
      // A null module is rejected at once, so build() only ever sees a non-null module.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}

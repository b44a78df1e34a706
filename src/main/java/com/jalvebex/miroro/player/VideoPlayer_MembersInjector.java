/*
 * Sets a VideoPlayer's playerViewHelper and danmuGeter fields from two providers.
 * DaggerPlayerComponent.inject calls it with the PlayerViewHelper factory and a DanmuGeter factory
 * built on the module's Context.
 */
package com.jalvebex.miroro.player;

import com.jalvebex.miroro.widget.danmu.DanmuGeter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoPlayer_MembersInjector implements MembersInjector<VideoPlayer> {  
  private final Provider<PlayerViewHelper> playerViewHelperProvider;
  private final Provider<DanmuGeter> danmuGeterProvider;
  
  public VideoPlayer_MembersInjector(Provider<PlayerViewHelper> playerViewHelperProvider, Provider<DanmuGeter> danmuGeterProvider) {  
    assert playerViewHelperProvider != null;
    this.playerViewHelperProvider = playerViewHelperProvider;
    assert danmuGeterProvider != null;
    this.danmuGeterProvider = danmuGeterProvider;
  }
  
  @Override
  public void injectMembers(VideoPlayer instance) {  
    // A null target fails before either provider runs, so nothing is built for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the providers again; with the wired PlayerViewHelper factory every
    // player gets a new helper, each with its own GiftAnimTaskMgr.
    instance.playerViewHelper = playerViewHelperProvider.get();
    instance.danmuGeter = danmuGeterProvider.get();
  }

  public static MembersInjector<VideoPlayer> create(Provider<PlayerViewHelper> playerViewHelperProvider, Provider<DanmuGeter> danmuGeterProvider) {  
    return new VideoPlayer_MembersInjector(playerViewHelperProvider, danmuGeterProvider);
  }
}

/*
 * Fills a VideoPlayer's playerState and danmuController fields from two providers, asking each
 * once per injection. In PlayerComponentImpl the state provider builds a fresh PlayerState each
 * time, so injecting the same player twice replaces its state with a new one holding default
 * values.
 */
package com.jalvebex.miroro.player;

import com.jalvebex.miroro.widget.danmu.DanmuController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoPlayerMembersInjector implements MembersInjector<VideoPlayer> {
  private final Provider<PlayerState> stateProvider;
  private final Provider<DanmuController> danmuManagerProvider;

  @Override
  public void injectMembers(VideoPlayer instance) {  injectFields(instance);
  }

  public VideoPlayerMembersInjector(Provider<PlayerState> stateProvider, Provider<DanmuController> danmuManagerProvider) {  assert stateProvider != null;
    this.stateProvider = stateProvider;
    assert danmuManagerProvider != null;
    this.danmuManagerProvider = danmuManagerProvider;
  }

  public static MembersInjector<VideoPlayer> create(Provider<PlayerState> stateProvider, Provider<DanmuController> danmuManagerProvider) {  
    return new VideoPlayerMembersInjector(stateProvider, danmuManagerProvider);
  }

  public void injectFields(VideoPlayer instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The state provider is asked before the danmu provider; neither is called for a null
    // instance.
    instance.playerState = stateProvider.get();
    instance.danmuController = danmuManagerProvider.get();
  }
}

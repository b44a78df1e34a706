/*
 * Component built from PlayerModule that fills the injected fields of a VideoPlayer.
 */
package com.jalvebex.miroro.player;

import dagger.Component;

@Component(modules = PlayerModule.class)
public interface PlayerComponent {

  void inject(VideoPlayer player);

}

/*
 * Fills the giftAnimTaskMgr field of a PlayerViewHelper from its provider. With
 * GiftAnimTaskMgr_Factory wired in, each helper gets its own new manager.
 */
package com.jalvebex.miroro.player;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayerViewHelper_MembersInjector implements MembersInjector<PlayerViewHelper> {  
  private final Provider<GiftAnimTaskMgr> giftAnimTaskMgrProvider;
  
  public PlayerViewHelper_MembersInjector(Provider<GiftAnimTaskMgr> giftAnimTaskMgrProvider) {  
    assert giftAnimTaskMgrProvider != null;
    this.giftAnimTaskMgrProvider = giftAnimTaskMgrProvider;
  }
  
  @Override
  public void injectMembers(PlayerViewHelper instance) {  
    // A null target fails with NullPointerException before the provider is asked, so no manager is
    // created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.giftAnimTaskMgr = giftAnimTaskMgrProvider.get();
  }

  public static MembersInjector<PlayerViewHelper> create(Provider<GiftAnimTaskMgr> giftAnimTaskMgrProvider) {  
    return new PlayerViewHelper_MembersInjector(giftAnimTaskMgrProvider);
  }
}

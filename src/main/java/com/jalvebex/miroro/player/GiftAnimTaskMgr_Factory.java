/*
 * Stateless singleton factory whose get() returns a new GiftAnimTaskMgr on every call, so no
 * instance is shared.
 */
package com.jalvebex.miroro.player;

import dagger.internal.Factory;

public enum GiftAnimTaskMgr_Factory implements Factory<GiftAnimTaskMgr> {
  INSTANCE;

  @Override
  public GiftAnimTaskMgr get() {  
    return new GiftAnimTaskMgr();
  }

  public static Factory<GiftAnimTaskMgr> getInstance() {
    return INSTANCE;
  }
}

/*
 * Single-instance factory whose get() builds a new, empty ItemQueues on every call, so the objects
 * it supplies share nothing.
 */
package com.jalvebex.miroro.player;

import dagger.internal.Factory;

public enum ItemQueuesFactory implements Factory<ItemQueues> {
  INSTANCE;

  
  @Override
  public ItemQueues get() {  
    return create();
  }

  public ItemQueues create() {  
    return new ItemQueues();
  }
  
  public static Factory<ItemQueues> factory() {  
    return INSTANCE;
  }
}

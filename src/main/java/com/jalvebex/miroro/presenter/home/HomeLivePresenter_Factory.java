/*
 * Dagger factory for HomeLivePresenter: each get() builds a new instance with the no-argument
 * constructor and runs the members injector on it before returning it.
 */
package com.jalvebex.miroro.presenter.home;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class HomeLivePresenter_Factory implements Factory<HomeLivePresenter> {
  private final MembersInjector<HomeLivePresenter> membersInjector;

  public HomeLivePresenter_Factory(MembersInjector<HomeLivePresenter> membersInjector) {  
    // The null check runs only when JVM assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public HomeLivePresenter get() {  
    return MembersInjectors.injectMembers(membersInjector, new HomeLivePresenter());
  }

  public static Factory<HomeLivePresenter> create(MembersInjector<HomeLivePresenter> membersInjector) {  
    return new HomeLivePresenter_Factory(membersInjector);
  }
}

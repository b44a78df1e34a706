/*
 * Dagger members injector that sets a HomeLiveFragment's presenter field from a Provider of
 * HomeLivePresenter. The constructor and create only store the provider. injectMembers throws
 * NullPointerException for a null fragment and otherwise reads the provider once per call.
 */
package com.jalvebex.miroro.view.fragment.home;

import com.jalvebex.miroro.presenter.home.HomeLivePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeLiveFragment_MembersInjector implements MembersInjector<HomeLiveFragment> {
  private final Provider<HomeLivePresenter> presenterProvider;

  public HomeLiveFragment_MembersInjector(Provider<HomeLivePresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<HomeLiveFragment> create(
      Provider<HomeLivePresenter> presenterProvider) {  
    return new HomeLiveFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(HomeLiveFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call replaces the field with whatever the provider returns at that moment.
    instance.presenter = presenterProvider.get();
  }
}

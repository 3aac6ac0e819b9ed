/*
 * Fills a BaseManager's dependencies through Dagger's MembersInjector contract: the five providers
 * are held from construction, and injectMembers takes one instance from each and passes it to the
 * matching setter on the manager. The static create method builds the same injector as the
 * constructor, while the static inject helpers set a single dependency on an instance directly,
 * with no provider involved.
 */
package com.k.basemanager;

import com.google.common.eventbus.EventBus;
import com.k.basemanager.Privacy.PrivacyManagerV2;
import com.k.basemanager.SdkParameter.SdkParametersManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseManager_MembersInjector implements MembersInjector<BaseManager> {
  /**
   * Each provider is kept unresolved; its get is called only when a BaseManager is injected.
   */
  private final Provider<Config> cfgProvider;

  private final Provider<PrivacyManagerV2> pmProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<EventBus> busProvider;

  private final Provider<SdkParametersManager> mSdkParametersManagerProvider;

  public BaseManager_MembersInjector(
      Provider<Config> cfgProvider,
      Provider<PrivacyManagerV2> pmProvider,
      Provider<Logger> loggerProvider,
      Provider<EventBus> busProvider,
      Provider<SdkParametersManager> mSdkParametersManagerProvider) {
    this.cfgProvider = cfgProvider;
    this.pmProvider = pmProvider;
    this.loggerProvider = loggerProvider;
    this.busProvider = busProvider;
    this.mSdkParametersManagerProvider = mSdkParametersManagerProvider;
  }

  public static MembersInjector<BaseManager> create(
      Provider<Config> cfgProvider,
      Provider<PrivacyManagerV2> pmProvider,
      Provider<Logger> loggerProvider,
      Provider<EventBus> busProvider,
      Provider<SdkParametersManager> mSdkParametersManagerProvider) {
    return new BaseManager_MembersInjector(
        cfgProvider, pmProvider, loggerProvider, busProvider, mSdkParametersManagerProvider);
  }

  /**
   * Setters run in a fixed order, configuration first and SDK parameters last, and every injection
   * asks each provider again, so whether two managers share an instance depends on the provider's
   * scope.
   */
  @Override
  public void injectMembers(BaseManager instance) {
    instance.setConfig(cfgProvider.get());
    instance.setPrivacyManager(pmProvider.get());
    instance.setLogger(loggerProvider.get());
    instance.setEventBus(busProvider.get());
    instance.setSdkParametersManager(mSdkParametersManagerProvider.get());
  }

  /**
   * Sets only the configuration and leaves the manager's other members untouched.
   */
  public static void injectSetConfig(BaseManager instance, Config cfg) {
    instance.setConfig(cfg);
  }

  public static void injectSetPrivacyManager(BaseManager instance, PrivacyManagerV2 pm) {
    instance.setPrivacyManager(pm);
  }

  public static void injectSetLogger(BaseManager instance, Logger logger) {
    instance.setLogger(logger);
  }

  public static void injectSetEventBus(BaseManager instance, EventBus bus) {
    instance.setEventBus(bus);
  }

  public static void injectSetSdkParametersManager(
      BaseManager instance, SdkParametersManager sdkParametersManager) {
    instance.setSdkParametersManager(sdkParametersManager);
  }
}

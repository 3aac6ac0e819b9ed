/*
 * A synchronous Dagger component that fills the inherited BaseManager setters of a KAnalyticsTag.
 * Config, logger, SDK parameters HTTP client and SDK parameters manager are built by calling their
 * module factory methods directly on each request, feeding context into config, config into
 * logger, and so on. The event bus and privacy manager come from DoubleCheck providers built once
 * in initialize, so every object injected through one component instance receives the same two.
 * The builder supplies all the modules. The constructor stores the ones the direct getters need
 * and passes all seven to initialize.
 */
package com.k.analyticstag.Injection.Component;

import com.google.common.eventbus.EventBus;
import com.k.analyticstag.KAnalyticsTag;
import com.k.basemanager.BaseManager_MembersInjector;
import com.k.basemanager.Config;
import com.k.basemanager.Injection.Sync.Module.ModuleApp;
import com.k.basemanager.Injection.Sync.Module.ModuleApp_GetContextFactory;
import com.k.basemanager.Injection.Sync.Module.ModuleConfig;
import com.k.basemanager.Injection.Sync.Module.ModuleConfig_GetConfigFactory;
import com.k.basemanager.Injection.Sync.Module.ModuleEventBus;
import com.k.basemanager.Injection.Sync.Module.ModuleEventBus_GetEventBusFactory;
import com.k.basemanager.Injection.Sync.Module.ModuleLogger;
import com.k.basemanager.Injection.Sync.Module.ModuleLogger_GetLoggerFactory;
import com.k.basemanager.Injection.Sync.Module.ModulePrivacy;
import com.k.basemanager.Injection.Sync.Module.ModulePrivacy_GetPrivacyManagerFactory;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersHttpClient;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersHttpClient_GetClientFactory;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersManager;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersManager_GetManagerFactory;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;
import com.k.basemanager.Privacy.PrivacyManagerV2;
import com.k.basemanager.SdkParameter.SdkParametersManager;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerAnalyticsComponent implements AnalyticsComponent {
  /**
   * Provider fields are assigned only in initialize, in dependency order. getConfigProvider and
   * getLoggerProvider feed the privacy provider chain, not the direct getters below.
   */
  private Provider getConfigProvider;

  private Provider getContextProvider;

  private Provider getEventBusProvider;

  private Provider getLoggerProvider;

  private Provider getPrivacyManagerProvider;

  /**
   * Kept so the unscoped getters can call the static factory methods. The privacy and event bus
   * modules are not stored because only their providers use them.
   */
  private final ModuleApp moduleApp;

  private final ModuleConfig moduleConfig;

  private final ModuleLogger moduleLogger;

  private final ModuleSdkParametersHttpClient moduleSdkParametersHttpClient;

  private final ModuleSdkParametersManager moduleSdkParametersManager;

  DaggerAnalyticsComponent(
      ModuleConfig moduleConfig,
      ModuleApp moduleApp,
      ModulePrivacy modulePrivacy,
      ModuleEventBus moduleEventBus,
      ModuleLogger moduleLogger,
      ModuleSdkParametersManager moduleSdkParametersManager,
      ModuleSdkParametersHttpClient moduleSdkParametersHttpClient) {
    this.moduleApp = moduleApp;
    this.moduleConfig = moduleConfig;
    this.moduleLogger = moduleLogger;
    this.moduleSdkParametersHttpClient = moduleSdkParametersHttpClient;
    this.moduleSdkParametersManager = moduleSdkParametersManager;
    initialize(moduleConfig, moduleApp, modulePrivacy, moduleEventBus, moduleLogger, moduleSdkParametersManager, moduleSdkParametersHttpClient);
  }

  public static DaggerAnalyticsComponent$Builder builder() {
    return new DaggerAnalyticsComponent$Builder();
  }

  /**
   * Nothing is cached here: each call resolves the context and asks the config factory again. One
   * injection calls this five times: once directly, once through getLogger, and three times inside
   * getSdkParametersManager.
   */
  private Config getConfig() {
    return ModuleConfig_GetConfigFactory.getConfig(moduleConfig, ModuleApp_GetContextFactory.getContext(moduleApp));
  }

  private Logger getLogger() {
    return ModuleLogger_GetLoggerFactory.getLogger(moduleLogger, getConfig());
  }

  private SdkParametersHttpClient getSdkParametersHttpClient() {
    return ModuleSdkParametersHttpClient_GetClientFactory.getClient(moduleSdkParametersHttpClient, getLogger(), getConfig());
  }

  /**
   * The HTTP client and the manager each get their own getLogger result, so the logger factory is
   * asked twice on this path.
   */
  private SdkParametersManager getSdkParametersManager() {
    return ModuleSdkParametersManager_GetManagerFactory.getManager(moduleSdkParametersManager, getSdkParametersHttpClient(), getLogger());
  }

  private void initialize(final ModuleConfig moduleConfig, final ModuleApp moduleApp,
      final ModulePrivacy modulePrivacy, final ModuleEventBus moduleEventBus,
      final ModuleLogger moduleLogger, final ModuleSdkParametersManager moduleSdkParametersManager,
      final ModuleSdkParametersHttpClient moduleSdkParametersHttpClient) {
    // Order matters here. Each create call captures providers made on earlier lines, so context
    // must exist before config, config before logger, and the event bus before the privacy
    // manager.
    this.getContextProvider = ModuleApp_GetContextFactory.create(moduleApp);
    this.getConfigProvider = ModuleConfig_GetConfigFactory.create(moduleConfig, getContextProvider);
    this.getLoggerProvider = ModuleLogger_GetLoggerFactory.create(moduleLogger, getConfigProvider);
    // DoubleCheck memoizes the first get() with thread-safe double-checked locking, which makes
    // the event bus a per-component singleton. The privacy provider receives this wrapped
    // provider, so it sees the same bus.
    this.getEventBusProvider = DoubleCheck.provider(ModuleEventBus_GetEventBusFactory.create(moduleEventBus));
    this.getPrivacyManagerProvider = DoubleCheck.provider(ModulePrivacy_GetPrivacyManagerFactory.create(modulePrivacy, getContextProvider, this.getLoggerProvider, this.getEventBusProvider));
  }

  /**
   * The setters run in a fixed order: config, privacy manager, logger, event bus, SDK parameters
   * manager. The two provider values are cast because the provider fields are raw types.
   */
  private KAnalyticsTag injectKAnalyticsTag(KAnalyticsTag instance) {
    BaseManager_MembersInjector.injectSetConfig(instance, getConfig());
    BaseManager_MembersInjector.injectSetPrivacyManager(instance, (PrivacyManagerV2) getPrivacyManagerProvider.get());
    BaseManager_MembersInjector.injectSetLogger(instance, getLogger());
    BaseManager_MembersInjector.injectSetEventBus(instance, (EventBus) getEventBusProvider.get());
    BaseManager_MembersInjector.injectSetSdkParametersManager(instance, getSdkParametersManager());
    return instance;
  }

  @Override
  public final void Inject(KAnalyticsTag kAnalyticsTag) {
    // The passed instance is modified in place and nothing is returned.
    injectKAnalyticsTag(kAnalyticsTag);
  }
}

/*
 * Collects the module instances for the synchronous analytics component and hands them to its
 * package-private constructor. Each setter rejects null and returns the builder for chaining.
 * build checks that the config and app modules were supplied, fills any other missing module with
 * a new default instance, and passes all seven to DaggerAnalyticsComponent. Because the defaults
 * are written back into the fields, calling build again reuses the same module objects.
 */
package com.k.analyticstag.Injection.Component;

import com.k.basemanager.Injection.Sync.Module.ModuleApp;
import com.k.basemanager.Injection.Sync.Module.ModuleConfig;
import com.k.basemanager.Injection.Sync.Module.ModuleEventBus;
import com.k.basemanager.Injection.Sync.Module.ModuleLogger;
import com.k.basemanager.Injection.Sync.Module.ModulePrivacy;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersHttpClient;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersManager;

import dagger.internal.Preconditions;

/**
 * Builder for AnalyticsComponent.
 */
public final class DaggerAnalyticsComponent$Builder {
  /**
   * Only moduleApp and moduleConfig have no default. The other five module fields stay null until
   * a setter is called or build assigns a new instance.
   */
  private ModuleApp moduleApp;

  private ModuleConfig moduleConfig;

  private ModuleEventBus moduleEventBus;

  private ModuleLogger moduleLogger;

  private ModulePrivacy modulePrivacy;

  private ModuleSdkParametersHttpClient moduleSdkParametersHttpClient;

  private ModuleSdkParametersManager moduleSdkParametersManager;

  /**
   * Package-private, so callers get a builder through DaggerAnalyticsComponent.builder().
   */
  DaggerAnalyticsComponent$Builder() {
  }

  /**
   * Creates a new AnalyticsComponent.
   */
  public final AnalyticsComponent build() {
    // Throws IllegalStateException naming the missing module class if moduleConfig or moduleApp
    // was never set. Both checks run before any default is created.
    Preconditions.checkBuilderRequirement(moduleConfig, ModuleConfig.class);
    Preconditions.checkBuilderRequirement(moduleApp, ModuleApp.class);
    // Each optional module is created only when the caller did not supply one. The new instance is
    // stored, so a second build shares it with the first component.
    if (modulePrivacy == null) {
      this.modulePrivacy = new ModulePrivacy();
    }
    if (moduleEventBus == null) {
      this.moduleEventBus = new ModuleEventBus();
    }
    if (moduleLogger == null) {
      this.moduleLogger = new ModuleLogger();
    }
    if (moduleSdkParametersManager == null) {
      this.moduleSdkParametersManager = new ModuleSdkParametersManager();
    }
    if (moduleSdkParametersHttpClient == null) {
      this.moduleSdkParametersHttpClient = new ModuleSdkParametersHttpClient();
    }
    // The argument order must match the component constructor: config, app, privacy, event bus,
    // logger, SDK parameters manager, SDK parameters HTTP client.
    return new DaggerAnalyticsComponent(
        moduleConfig, moduleApp, modulePrivacy, moduleEventBus, moduleLogger, moduleSdkParametersManager, moduleSdkParametersHttpClient);
  }

  /**
   * Sets a value for moduleApp.
   */
  public final DaggerAnalyticsComponent$Builder moduleApp(ModuleApp moduleApp) {
    // checkNotNull throws NullPointerException on a null module, so once a field is set here it
    // can never be set back to null.
    this.moduleApp = Preconditions.checkNotNull(moduleApp);
    return this;
  }

  /**
   * Sets a value for moduleConfig.
   */
  public final DaggerAnalyticsComponent$Builder moduleConfig(ModuleConfig moduleConfig) {
    this.moduleConfig = Preconditions.checkNotNull(moduleConfig);
    return this;
  }

  /**
   * Sets a value for moduleEventBus.
   */
  public final DaggerAnalyticsComponent$Builder moduleEventBus(ModuleEventBus moduleEventBus) {
    this.moduleEventBus = Preconditions.checkNotNull(moduleEventBus);
    return this;
  }

  public final DaggerAnalyticsComponent$Builder moduleLogger(ModuleLogger moduleLogger) {
    this.moduleLogger = Preconditions.checkNotNull(moduleLogger);
    return this;
  }

  /**
   * Sets a value for modulePrivacy.
   */
  public final DaggerAnalyticsComponent$Builder modulePrivacy(ModulePrivacy modulePrivacy) {
    this.modulePrivacy = Preconditions.checkNotNull(modulePrivacy);
    return this;
  }

  public final DaggerAnalyticsComponent$Builder moduleSdkParametersHttpClient(ModuleSdkParametersHttpClient moduleSdkParametersHttpClient) {
    this.moduleSdkParametersHttpClient = Preconditions.checkNotNull(moduleSdkParametersHttpClient);
    return this;
  }

  public final DaggerAnalyticsComponent$Builder moduleSdkParametersManager(ModuleSdkParametersManager moduleSdkParametersManager) {
    this.moduleSdkParametersManager = Preconditions.checkNotNull(moduleSdkParametersManager);
    return this;
  }
}

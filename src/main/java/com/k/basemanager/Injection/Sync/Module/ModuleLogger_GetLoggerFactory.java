/*
 * Factory that creates a Logger by taking a Config from its provider and handing it to
 * ModuleLogger.getLogger, throwing NullPointerException on a null result.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModuleLogger_GetLoggerFactory implements Factory<Logger> {
  private final ModuleLogger module;

  private final Provider<Config> configProvider;

  public ModuleLogger_GetLoggerFactory(ModuleLogger module, Provider<Config> configProvider) {  
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public final Logger get() {  
    // Every call asks the Config provider again and builds a new Logger, so nothing built here is
    // reused between calls.
    return Preconditions.checkNotNull(
        module.getLogger(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ModuleLogger_GetLoggerFactory create(ModuleLogger module, Provider<Config> configProvider) {  
    return new ModuleLogger_GetLoggerFactory(module, configProvider);
  }

  /** Proxies {@link ModuleLogger#getLogger(Config)}. */
  public static Logger getLogger(ModuleLogger instance, Config config) {
    // Static path for callers that already hold a Config, bypassing the provider but keeping the
    // same null check.
    return Preconditions.checkNotNull(
        instance.getLogger(config), "Cannot return null from a non-@Nullable @Provides method");
  }
}

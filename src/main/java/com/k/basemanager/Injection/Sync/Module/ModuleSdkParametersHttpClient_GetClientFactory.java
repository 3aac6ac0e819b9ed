/*
 * Factory that creates an SdkParametersHttpClient by fetching a Logger and a Config from providers
 * and passing them to ModuleSdkParametersHttpClient.getClient, rejecting a null result with
 * NullPointerException.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModuleSdkParametersHttpClient_GetClientFactory implements Factory<SdkParametersHttpClient> {
  private final ModuleSdkParametersHttpClient module;

  private final Provider<Logger> loggerProvider;

  private final Provider<Config> configProvider;

  public ModuleSdkParametersHttpClient_GetClientFactory(ModuleSdkParametersHttpClient module, Provider<Logger> loggerProvider, Provider<Config> configProvider) {  
    this.module = module;
    this.loggerProvider = loggerProvider;
    this.configProvider = configProvider;
  }

  @Override
  public final SdkParametersHttpClient get() {  
    // The Logger is fetched before the Config, and both are fetched again on every call, so each
    // call yields a new client built from whatever those providers return.
    return Preconditions.checkNotNull(
        module.getClient(loggerProvider.get(), configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ModuleSdkParametersHttpClient_GetClientFactory create(ModuleSdkParametersHttpClient module, Provider<Logger> loggerProvider, Provider<Config> configProvider) {  
    return new ModuleSdkParametersHttpClient_GetClientFactory(module, loggerProvider, configProvider);
  }

  /** Proxies {@link ModuleSdkParametersHttpClient#getClient(Logger, Config)}. */
  public static SdkParametersHttpClient getClient(ModuleSdkParametersHttpClient instance, Logger logger, Config config) {
    // Static path for callers that already hold a Logger and a Config, with the same null check
    // applied to the result.
    return Preconditions.checkNotNull(
        instance.getClient(logger, config), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Factory that creates an SdkParametersManager by taking a client and a Logger from providers and
 * handing them to ModuleSdkParametersManager.getManager, throwing NullPointerException if it
 * returns null.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;
import com.k.basemanager.SdkParameter.SdkParametersManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModuleSdkParametersManager_GetManagerFactory implements Factory<SdkParametersManager> {
  private final ModuleSdkParametersManager module;

  private final Provider<SdkParametersHttpClient> clientProvider;

  private final Provider<Logger> loggerProvider;

  public ModuleSdkParametersManager_GetManagerFactory(ModuleSdkParametersManager module, Provider<SdkParametersHttpClient> clientProvider, Provider<Logger> loggerProvider) {  
    this.module = module;
    this.clientProvider = clientProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public final SdkParametersManager get() {  
    // The client is fetched before the Logger on every call, and nothing is cached, so each call
    // returns a new manager built from fresh provider values.
    return Preconditions.checkNotNull(
        module.getManager(clientProvider.get(), loggerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ModuleSdkParametersManager_GetManagerFactory create(ModuleSdkParametersManager module, Provider<SdkParametersHttpClient> clientProvider, Provider<Logger> loggerProvider) {  
    return new ModuleSdkParametersManager_GetManagerFactory(module, clientProvider, loggerProvider);
  }

  /** Proxies {@link ModuleSdkParametersManager#getManager(SdkParametersHttpClient, Logger)}. */
  public static SdkParametersManager getManager(ModuleSdkParametersManager instance, SdkParametersHttpClient client, Logger logger) {
    // Static path for callers that already hold the client and the Logger, with the same null
    // check applied to the result.
    return Preconditions.checkNotNull(
        instance.getManager(client, logger), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Factory that builds a Config by taking a Context from its provider and passing it to
 * ModuleConfig.getConfig, throwing NullPointerException on a null result.
 */
package com.k.basemanager.Injection.Sync.Module;

import android.content.Context;

import com.k.basemanager.Config;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModuleConfig_GetConfigFactory implements Factory<Config> {
  private final ModuleConfig module;

  private final Provider<Context> contextProvider;

  public ModuleConfig_GetConfigFactory(ModuleConfig module, Provider<Context> contextProvider) {  
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public final Config get() {  
    // The Context is fetched on every call, and every call runs getConfig again, which lowercases
    // the module's stored token and secret once more and returns a new Config.
    return Preconditions.checkNotNull(
        module.getConfig(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ModuleConfig_GetConfigFactory create(ModuleConfig module, Provider<Context> contextProvider) {  
    return new ModuleConfig_GetConfigFactory(module, contextProvider);
  }

  /** Proxies {@link ModuleConfig#getConfig(Context)}. */
  public static Config getConfig(ModuleConfig instance, Context context) {
    return Preconditions.checkNotNull(
        instance.getConfig(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

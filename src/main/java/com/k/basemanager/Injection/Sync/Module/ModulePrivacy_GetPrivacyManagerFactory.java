/*
 * Factory that builds a PrivacyManagerV2 by pulling a Context, a Logger and an EventBus from three
 * providers and passing them to ModulePrivacy.getPrivacyManager, throwing NullPointerException if
 * the module returns null.
 */
package com.k.basemanager.Injection.Sync.Module;

import android.content.Context;

import com.google.common.eventbus.EventBus;
import com.k.basemanager.Logger;
import com.k.basemanager.Privacy.PrivacyManagerV2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModulePrivacy_GetPrivacyManagerFactory implements Factory<PrivacyManagerV2> {
  private final ModulePrivacy module;

  private final Provider<Context> contextProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<EventBus> eventBusProvider;

  public ModulePrivacy_GetPrivacyManagerFactory(ModulePrivacy module, Provider<Context> contextProvider, Provider<Logger> loggerProvider, Provider<EventBus> eventBusProvider) {  
    this.module = module;
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public final PrivacyManagerV2 get() {  
    // The providers are queried left to right on every call, context then logger then eventBus,
    // and this factory caches nothing, so the singleton scope holds only if something caches what
    // it returns.
    return Preconditions.checkNotNull(
        module.getPrivacyManager(contextProvider.get(), loggerProvider.get(), eventBusProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ModulePrivacy_GetPrivacyManagerFactory create(ModulePrivacy module, Provider<Context> contextProvider, Provider<Logger> loggerProvider, Provider<EventBus> eventBusProvider) {  
    return new ModulePrivacy_GetPrivacyManagerFactory(module, contextProvider, loggerProvider, eventBusProvider);
  }

  /** Proxies {@link ModulePrivacy#getPrivacyManager(Context, Logger, EventBus)}. */
  public static PrivacyManagerV2 getPrivacyManager(ModulePrivacy instance, Context context, Logger logger, EventBus eventBus) {
    // Static path for callers that already hold all three dependencies, with the same null check
    // applied to the result.
    return Preconditions.checkNotNull(
        instance.getPrivacyManager(context, logger, eventBus), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Factory that returns an EventBus from the module and throws NullPointerException if the module
 * yields null.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.google.common.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModuleEventBus_GetEventBusFactory implements Factory<EventBus> {
  private final ModuleEventBus module;

  public ModuleEventBus_GetEventBusFactory(ModuleEventBus module) {  
    this.module = module;
  }

  @Override
  public final EventBus get() {  
    // Nothing is cached here, and each call builds a new EventBus through the module, so sharing
    // one bus depends on whatever caches this factory's output.
    return Preconditions.checkNotNull(
        module.getEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ModuleEventBus_GetEventBusFactory create(ModuleEventBus module) {  
    return new ModuleEventBus_GetEventBusFactory(module);
  }

  /** Proxies {@link ModuleEventBus#getEventBus()}. */
  public static EventBus getEventBus(ModuleEventBus instance) {
    return Preconditions.checkNotNull(
        instance.getEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

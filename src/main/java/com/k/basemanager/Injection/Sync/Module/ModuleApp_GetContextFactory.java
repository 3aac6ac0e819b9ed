/*
 * Factory that gets a Context by asking a ModuleApp for it and throws a NullPointerException with
 * a fixed message when the module returns null.
 */
package com.k.basemanager.Injection.Sync.Module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModuleApp_GetContextFactory implements Factory<Context> {
  private final ModuleApp module;

  public ModuleApp_GetContextFactory(ModuleApp module) {  
    this.module = module;
  }

  @Override
  public final Context get() {  
    // Each get call asks the module again, so this factory caches no Context, and a null result
    // throws instead of being returned.
    return Preconditions.checkNotNull(
        module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ModuleApp_GetContextFactory create(ModuleApp module) {  
    return new ModuleApp_GetContextFactory(module);
  }

  /** Proxies {@link ModuleApp#getContext()}. */
  public static Context getContext(ModuleApp instance) {
    return Preconditions.checkNotNull(
        instance.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

package com.k.analyticstag.Injection.Component;

import com.k.analyticstag.KAnalyticsTag;
import com.k.basemanager.Injection.Sync.Module.ModuleApp;
import com.k.basemanager.Injection.Sync.Module.ModuleConfig;
import com.k.basemanager.Injection.Sync.Module.ModuleEventBus;
import com.k.basemanager.Injection.Sync.Module.ModuleLogger;
import com.k.basemanager.Injection.Sync.Module.ModulePrivacy;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersManager;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Singleton-scoped bindings exist once per component instance, and each KAnalyticsTag constructor
 * builds its own component.
 */
@Singleton
@Component(
    modules = {
        ModuleConfig.class,
        ModulePrivacy.class,
        ModuleLogger.class,
        ModuleApp.class,
        ModuleEventBus.class,
        ModuleSdkParametersManager.class
    }
)
public interface AnalyticsComponent {
    // ModuleApp and ModuleConfig need constructor arguments, so the builder must supply both
    // before build.
    void Inject(final KAnalyticsTag sdkTag);
}

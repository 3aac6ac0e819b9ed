/*
 * Dagger module that builds a PrivacyManagerV2 from a Context, a Logger and an EventBus, scoped
 * @Singleton so its component shares one instance, and includes the app, config and event-bus
 * modules.
 */
package com.k.basemanager.Injection.Sync.Module;

import android.content.Context;

import com.google.common.eventbus.EventBus;
import com.k.basemanager.Logger;
import com.k.basemanager.Privacy.PrivacyManagerV2;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(includes = {ModuleApp.class, ModuleConfig.class, ModuleEventBus.class})
public class ModulePrivacy {

    @Provides
    @Singleton
    PrivacyManagerV2 getPrivacyManager(Context context, Logger logger, EventBus eventBus){
        return new PrivacyManagerV2(context, logger, eventBus);
    }

}

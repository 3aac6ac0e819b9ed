/*
 * Dagger module that supplies a Guava EventBus, scoped @Singleton so its component shares one
 * instance.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.google.common.eventbus.EventBus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ModuleEventBus {

    @Provides
    @Singleton
    EventBus getEventBus(){
        return new EventBus();
    }
}

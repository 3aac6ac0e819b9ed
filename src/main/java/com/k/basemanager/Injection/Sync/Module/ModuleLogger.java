/*
 * Dagger module that builds a Logger from the Config's logger tag, version and debug-build flag,
 * taking the Config from ModuleConfig.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;

import dagger.Module;
import dagger.Provides;

@Module(includes = {ModuleConfig.class})
public class ModuleLogger {

    @Provides
    Logger getLogger(Config config){
        return new Logger(config.getLoggerTag(), config.getVersion(), config.isDebugBuild());
    }
}

/*
 * Dagger module that builds an SdkParametersManager from an SdkParametersHttpClient and a Logger
 * and includes the modules that supply both; it has no scope annotation, so each request gets a
 * new manager.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;
import com.k.basemanager.SdkParameter.SdkParametersManager;

import dagger.Module;
import dagger.Provides;

@Module(includes = {ModuleSdkParametersHttpClient.class, ModuleLogger.class})
public class ModuleSdkParametersManager {

    @Provides
    SdkParametersManager getManager(SdkParametersHttpClient client, Logger logger){
        return new SdkParametersManager(client, logger);
    }
}

/*
 * Dagger module that builds an SdkParametersHttpClient from a Logger and a Config and includes the
 * logger and config modules that supply them; it has no scope annotation, so each request gets a
 * new client.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;

import dagger.Module;
import dagger.Provides;

@Module(includes = {ModuleLogger.class, ModuleConfig.class})
public class ModuleSdkParametersHttpClient {

    @Provides
    SdkParametersHttpClient getClient(Logger logger, Config config){
        return new SdkParametersHttpClient(logger, config);
    }
}

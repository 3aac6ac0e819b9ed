/*
 * Producer module that hands the Config passed to its constructor into the production graph,
 * unchanged on every request.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.k.basemanager.Config;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule
public class ProducerConfig {

    private Config mConfig;

    public  ProducerConfig(Config config){
        mConfig = config;
    }

    @Produces
    Config getConfig() { return mConfig; }

}

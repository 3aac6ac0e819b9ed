/*
 * Producer module that hands the Logger given at construction to the production graph, returning
 * the same instance for every request.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.k.basemanager.Logger;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule
/**
 * Logger Dagger 2 producer
 */
public class ProducerLogger {

    Logger mLogger;

    public  ProducerLogger(Logger logger){
        mLogger = logger;
    }

    @Produces
    Logger getLogger() { return mLogger; }

}

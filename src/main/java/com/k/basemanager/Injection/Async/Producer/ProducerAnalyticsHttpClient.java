/*
 * Dagger producer module that builds the AnalyticsHTTPClient from a Logger and a Config. The
 * included ProducerConfig and ProducerLogger modules supply those two inputs to the production
 * graph.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.AnalyticsHTTPClient;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

/**
 * Analytics HTTP client Dagger 2 producer module
 */
@ProducerModule(
        includes = {
                ProducerConfig.class,
                ProducerLogger.class,
        }
)
public class ProducerAnalyticsHttpClient {

    public ProducerAnalyticsHttpClient() {

    }

    @Produces
    AnalyticsHTTPClient getAnalyticsHTTPClient(Logger logger, Config config) {
        // Each call builds a new client from the two injected dependencies.
        return new AnalyticsHTTPClient(logger,config);
    }
}

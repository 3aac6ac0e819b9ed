/*
 * Producer module that builds the HistoryHttpClient from config values, the logger and the client
 * ID inside the tracking parameters, which the included modules supply.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.HistoryHttpClient;
import com.k.basemanager.Privacy.TrackingParameters;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule(
        includes = {
                ProducerConfig.class,
                ProducerLogger.class,
                ProducerTrackingParameters.class
        }
)
public class ProducerHistoryHttpClient {

    public ProducerHistoryHttpClient() { }

    @Produces
    HistoryHttpClient getHistoryHTTPClient(Logger logger, Config config, TrackingParameters trackingParams) {
        // The constructor arguments are positional: secret, token, client ID as text, logger, base
        // URL and user agent; swapping two String arguments would still compile but would
        // misconfigure the client.
        return  new HistoryHttpClient(
                config.getAppSecret(),
                config.getAppToken(),
                String.valueOf(trackingParams.getClientID().get()),
                logger,
                config.getBaseUrl(),
                config.getUserAgent()
        );
    }
}

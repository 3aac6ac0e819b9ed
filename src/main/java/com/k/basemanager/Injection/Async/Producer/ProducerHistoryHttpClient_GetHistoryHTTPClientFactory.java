/*
 * Dagger producer node that creates the HistoryHttpClient after the Logger, Config and
 * TrackingParameters producers have all completed. collectDependencies merges their futures into
 * one list future. The base class then passes that list to callProducesMethod, which casts each
 * entry by position and returns the built client in a completed future.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.Privacy.TrackingParameters;

import dagger.producers.Producer;
import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.internal.Producers;
import dagger.producers.monitoring.ProducerToken;

import java.util.List;

import javax.inject.Provider;

public final class ProducerHistoryHttpClient_GetHistoryHTTPClientFactory extends AbstractProducesMethodProducer {
  private final ProducerHistoryHttpClient module;

  private final Producer loggerProducer;

  private final Producer configProducer;

  private final Producer trackingParametersProducer;

  private ProducerHistoryHttpClient_GetHistoryHTTPClientFactory(ProducerHistoryHttpClient module, Provider productionComponentMonitorProvider, Provider executorProvider, Producer loggerProducer, Producer configProducer, Producer trackingParametersProducer) {
    super(executorProvider, ProducerToken.create(ProducerHistoryHttpClient_GetHistoryHTTPClientFactory.class), productionComponentMonitorProvider);
    this.module = module;
    // Wrapping each upstream producer in a non-cancellation-propagating view means cancelling this
    // node does not cancel the shared producers that other nodes rely on.
    this.loggerProducer = Producers.nonCancellationPropagatingViewOf(loggerProducer);
    this.configProducer = Producers.nonCancellationPropagatingViewOf(configProducer);
    this.trackingParametersProducer = Producers.nonCancellationPropagatingViewOf(trackingParametersProducer);
  }

  @Override
  public final ListenableFuture callProducesMethod(Object args) {
    return callProducesMethod((List) args);
  }

  public final ListenableFuture callProducesMethod(List args) {
    // The order 0 logger, 1 config, 2 tracking parameters must match collectDependencies exactly,
    // or the casts throw ClassCastException.
    return Futures.immediateFuture(module.getHistoryHTTPClient((Logger) args.get(0), (Config) args.get(1), (TrackingParameters) args.get(2)));
  }

  @Override
  protected final ListenableFuture collectDependencies() {
    // If any of the three futures fails, the combined future fails and the client is never built.
    return Futures.allAsList(loggerProducer.get(), configProducer.get(), trackingParametersProducer.get());
  }

  public static ProducerHistoryHttpClient_GetHistoryHTTPClientFactory create(ProducerHistoryHttpClient module, Provider productionComponentMonitorProvider, Provider executorProvider, Producer loggerProducer, Producer configProducer, Producer trackingParametersProducer) {
    return new ProducerHistoryHttpClient_GetHistoryHTTPClientFactory(module, productionComponentMonitorProvider, executorProvider, loggerProducer, configProducer, trackingParametersProducer);
  }
}

/*
 * Dagger producer node that runs ProducerAnalyticsHttpClient.getAnalyticsHTTPClient once its
 * Logger and Config producers have completed. The base class first calls collectDependencies,
 * which combines both upstream futures into one list future. It then passes that list to
 * callProducesMethod, which unpacks it by position and returns the synchronously built client in
 * an already-completed future.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;

import dagger.producers.Producer;
import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.internal.Producers;
import dagger.producers.monitoring.ProducerToken;

import java.util.List;

import javax.inject.Provider;

public final class ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory extends AbstractProducesMethodProducer {
  private final ProducerAnalyticsHttpClient module;

  private final Producer loggerProducer;

  private final Producer configProducer;

  private ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory(ProducerAnalyticsHttpClient module, Provider productionComponentMonitorProvider, Provider executorProvider, Producer loggerProducer, Producer configProducer) {
    super(executorProvider, ProducerToken.create(ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory.class), productionComponentMonitorProvider);
    this.module = module;
    // The non-cancellation-propagating views stop a cancellation of this node from cancelling the
    // shared logger and config producers.
    this.loggerProducer = Producers.nonCancellationPropagatingViewOf(loggerProducer);
    this.configProducer = Producers.nonCancellationPropagatingViewOf(configProducer);
  }

  @Override
  public final ListenableFuture callProducesMethod(Object args) {
    return callProducesMethod((List) args);
  }

  public final ListenableFuture callProducesMethod(List args) {
    // Index 0 is the Logger and index 1 is the Config, matching the order given to
    // Futures.allAsList in collectDependencies; reordering either side breaks the casts.
    return Futures.immediateFuture(module.getAnalyticsHTTPClient((Logger) args.get(0), (Config) args.get(1)));
  }

  @Override
  protected final ListenableFuture collectDependencies() {
    return Futures.allAsList(loggerProducer.get(), configProducer.get());
  }

  public static ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory create(ProducerAnalyticsHttpClient module, Provider productionComponentMonitorProvider, Provider executorProvider, Producer loggerProducer, Producer configProducer) {
    return new ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory(module, productionComponentMonitorProvider, executorProvider, loggerProducer, configProducer);
  }
}

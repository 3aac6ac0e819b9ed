/*
 * Dagger producer node that publishes the EventBus held by a ProducerEventBus module. It has no
 * inputs, so collectDependencies returns a finished null future. callProducesMethod ignores its
 * Void argument and returns the module's bus in an already-completed future.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.monitoring.ProducerToken;

import javax.inject.Provider;

public final class ProducerEventBus_GetEventBusFactory extends AbstractProducesMethodProducer {
  private final ProducerEventBus module;

  private ProducerEventBus_GetEventBusFactory(ProducerEventBus module, Provider productionComponentMonitorProvider, Provider executorProvider) {
    super(executorProvider, ProducerToken.create(ProducerEventBus_GetEventBusFactory.class), productionComponentMonitorProvider);
    this.module = module;
  }

  @Override
  public final ListenableFuture callProducesMethod(Object args) {
    return callProducesMethod((Void) args);
  }

  public final ListenableFuture callProducesMethod(Void args) {
    // The bus is fetched synchronously, so the returned future is already done when consumers see
    // it; every downstream node receives the same bus instance.
    return Futures.immediateFuture(module.getEventBus());
  }

  @Override
  protected final ListenableFuture collectDependencies() {
    return Futures.<Void>immediateFuture(null);
  }

  public static ProducerEventBus_GetEventBusFactory create(ProducerEventBus module, Provider productionComponentMonitorProvider, Provider executorProvider) {
    return new ProducerEventBus_GetEventBusFactory(module, productionComponentMonitorProvider, executorProvider);
  }
}

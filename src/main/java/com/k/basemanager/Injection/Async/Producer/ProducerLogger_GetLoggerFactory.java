/*
 * Dagger producer node that publishes the Logger held by a ProducerLogger module, so other nodes
 * can list it as a dependency. It declares no inputs, so collectDependencies is an immediately
 * completed null future. callProducesMethod returns the module's logger in a completed future.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.monitoring.ProducerToken;

import javax.inject.Provider;

public final class ProducerLogger_GetLoggerFactory extends AbstractProducesMethodProducer {
  private final ProducerLogger module;

  private ProducerLogger_GetLoggerFactory(ProducerLogger module, Provider productionComponentMonitorProvider, Provider executorProvider) {
    super(executorProvider, ProducerToken.create(ProducerLogger_GetLoggerFactory.class), productionComponentMonitorProvider);
    this.module = module;
  }

  @Override
  public final ListenableFuture callProducesMethod(Object args) {
    return callProducesMethod((Void) args);
  }

  public final ListenableFuture callProducesMethod(Void args) {
    return Futures.immediateFuture(module.getLogger());
  }

  @Override
  protected final ListenableFuture collectDependencies() {
    // Completing at once means nodes waiting on the logger are never held back by this step.
    return Futures.<Void>immediateFuture(null);
  }

  public static ProducerLogger_GetLoggerFactory create(ProducerLogger module, Provider productionComponentMonitorProvider, Provider executorProvider) {
    return new ProducerLogger_GetLoggerFactory(module, productionComponentMonitorProvider, executorProvider);
  }
}

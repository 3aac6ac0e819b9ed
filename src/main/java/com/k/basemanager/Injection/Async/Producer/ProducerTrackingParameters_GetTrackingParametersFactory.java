/*
 * Dagger producer node that yields the device tracking parameters once the Logger and
 * PrivacyManagerV2 producers have completed. collectDependencies combines both into a list future.
 * callProducesMethod then unpacks the list and returns the module's own pending future unchanged.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Logger;
import com.k.basemanager.Privacy.PrivacyManagerV2;

import dagger.producers.Producer;
import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.internal.Producers;
import dagger.producers.monitoring.ProducerToken;

import java.util.List;

import javax.inject.Provider;

public final class ProducerTrackingParameters_GetTrackingParametersFactory extends AbstractProducesMethodProducer {
  private final ProducerTrackingParameters module;

  private final Producer loggerProducer;

  private final Producer privacyManagerProducer;

  private ProducerTrackingParameters_GetTrackingParametersFactory(ProducerTrackingParameters module, Provider productionComponentMonitorProvider, Provider executorProvider, Producer loggerProducer, Producer privacyManagerProducer) {
    super(executorProvider, ProducerToken.create(ProducerTrackingParameters_GetTrackingParametersFactory.class), productionComponentMonitorProvider);
    this.module = module;
    this.loggerProducer = Producers.nonCancellationPropagatingViewOf(loggerProducer);
    // Non-cancellation-propagating views stop a cancelled request here from cancelling the logger
    // and privacy producers.
    this.privacyManagerProducer = Producers.nonCancellationPropagatingViewOf(privacyManagerProducer);
  }

  @Override
  public final ListenableFuture callProducesMethod(Object args) {
    return callProducesMethod((List) args);
  }

  public final ListenableFuture callProducesMethod(List args) {
    // Unlike the other nodes, the module result is not wrapped in Futures.immediateFuture, because
    // it is already a future that completes when the background task ends; positions 0 and 1 must
    // match collectDependencies.
    return module.getTrackingParameters((Logger) args.get(0), (PrivacyManagerV2) args.get(1));
  }

  @Override
  protected final ListenableFuture collectDependencies() {
    // A failure in either input fails this node before the background task is started.
    return Futures.allAsList(loggerProducer.get(), privacyManagerProducer.get());
  }

  public static ProducerTrackingParameters_GetTrackingParametersFactory create(ProducerTrackingParameters module, Provider productionComponentMonitorProvider, Provider executorProvider, Producer loggerProducer, Producer privacyManagerProducer) {
    return new ProducerTrackingParameters_GetTrackingParametersFactory(module, productionComponentMonitorProvider, executorProvider, loggerProducer, privacyManagerProducer);
  }
}

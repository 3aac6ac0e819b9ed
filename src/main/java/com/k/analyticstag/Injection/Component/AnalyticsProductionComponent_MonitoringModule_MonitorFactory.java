package com.k.analyticstag.Injection.Component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.producers.monitoring.ProductionComponentMonitor;

import java.util.Set;

import javax.inject.Provider;

/**
 * Factory form of the module's monitor binding. It stores the providers and calls the module
 * method on each get().
 */
public final class AnalyticsProductionComponent_MonitoringModule_MonitorFactory implements Factory<ProductionComponentMonitor>
{
  private final Provider<AnalyticsProductionComponent> componentProvider;

  private final Provider<Set<ProductionComponentMonitor.Factory>> factoriesProvider;

  public AnalyticsProductionComponent_MonitoringModule_MonitorFactory(
      Provider<AnalyticsProductionComponent> componentProvider,
      Provider<Set<ProductionComponentMonitor.Factory>> factoriesProvider) {
    this.componentProvider = componentProvider;
    this.factoriesProvider = factoriesProvider;
  }

  @Override
  public final ProductionComponentMonitor get() {
    return monitor(componentProvider, factoriesProvider);
  }

  /**
   * Equivalent to calling the constructor.
   */
  public static AnalyticsProductionComponent_MonitoringModule_MonitorFactory create(
      Provider<AnalyticsProductionComponent> componentProvider,
      Provider<Set<ProductionComponentMonitor.Factory>> factoriesProvider) {
    return new AnalyticsProductionComponent_MonitoringModule_MonitorFactory(componentProvider, factoriesProvider);
  }

  public static ProductionComponentMonitor monitor(
      Provider<AnalyticsProductionComponent> componentProvider,
      Provider<Set<ProductionComponentMonitor.Factory>> factoriesProvider) {
    // A null result from the module method throws NullPointerException with this message, because
    // the binding is not @Nullable.
    return Preconditions.checkNotNull(AnalyticsProductionComponent_MonitoringModule.monitor(componentProvider, factoriesProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}

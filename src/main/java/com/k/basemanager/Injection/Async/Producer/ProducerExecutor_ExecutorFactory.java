/*
 * Dagger provider for the @Production executor that calls ProducerExecutor.executor and rejects a
 * null result. Each get call builds a new thread pool. create always returns the one shared
 * factory instance, which is held in a lazily loaded nested class.
 */
package com.k.basemanager.Injection.Async.Producer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

public final class ProducerExecutor_ExecutorFactory implements Factory {

    public ProducerExecutor_ExecutorFactory() {
    }

    @Override public final Executor get() {
        return executor();
    }

    public static Executor executor() {
        return Preconditions.checkNotNull(ProducerExecutor.executor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProducerExecutor_ExecutorFactory create() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final ProducerExecutor_ExecutorFactory INSTANCE =
                new ProducerExecutor_ExecutorFactory();
    }
}

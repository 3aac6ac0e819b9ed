package com.lorveria.network;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task that completes asynchronously and blocks the calling thread until its result is set.
 * The result may be null; a task that never sets it gives null after one minute.
 */
class BlockingFuture<T> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T result;

    /**
     * Must not be called on the thread that delivers the result.
     */
    T runAndGet(Runnable task) {
        task.run();
        try {
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    void setResult(T result) {
        this.result = result;
        latch.countDown();
    }
}

/*
 * Runs only the last runnable scheduled within a delay window: each schedule call drops whatever
 * this Handler still has pending and posts the new runnable after delayMillis.
 */
package com.lorveria.network;

import android.os.Handler;

public class Debouncer {
    private Handler handler = new Handler();
    private long delayMillis;

    public Debouncer(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setDelay(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    // Cancels any pending runnable before scheduling the new one
    public void schedule(Runnable runnable) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, delayMillis);
    }
}

package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for com.google.android.gms.common.api.PendingResult of Google Play services. The result
 * of a call that completes later: await() blocks for it, a ResultCallback gets it on the main
 * thread.
 */
public class PendingResult<R extends Result> {

    private final CountDownLatch done = new CountDownLatch(1);
    private R result;
    private ResultCallback<? super R> callback;
    private final R timeoutResult;

    /**
     * timeoutResult is what await(time, unit) returns when the call has not completed in time.
     */
    public PendingResult(R timeoutResult) {
        this.timeoutResult = timeoutResult;
    }

    /**
     * Completes the call; a callback already set gets the result on the main thread.
     */
    public void setResult(R r) {
        ResultCallback<? super R> c;
        synchronized (this) {
            result = r;
            c = callback;
        }
        done.countDown();
        if (c != null) post(c, r);
    }

    public R await() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return timeoutResult;
        }
        return result;
    }

    public R await(long time, TimeUnit unit) {
        try {
            if (!done.await(time, unit)) return timeoutResult;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return timeoutResult;
        }
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> c) {
        R r;
        synchronized (this) {
            callback = c;
            r = result;
        }
        if (r != null) post(c, r);
    }

    private void post(final ResultCallback<? super R> c, final R r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                c.onResult(r);
            }
        });
    }
}

// Stand-in for Play services' PendingResult (Play services is not served here): the result of a
// loopback Data Layer call, handed to its callback later on the main thread, as Play services does.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** The result as it stands when the callback runs. */
    protected R get() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(get());
            }
        });
    }
}

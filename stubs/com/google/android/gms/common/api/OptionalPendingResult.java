// Stand-in for Google Play services (play-services-basement): common.api.OptionalPendingResult,
// plus the completed result the stand-ins hand out (OptionalPendingResult.completed).
package com.google.android.gms.common.api;

public abstract class OptionalPendingResult<R extends Result> extends PendingResult<R> {
    public abstract boolean isDone();

    public abstract R get();

    /** A result that is already there (what every stand-in call answers). */
    public static <R extends Result> OptionalPendingResult<R> completed(R result) {
        return new OptionalPendingResult<R>() {
            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public R get() {
                return result;
            }

            @Override
            public void setResultCallback(ResultCallback<? super R> callback) {
                callback.onResult(result);
            }
        };
    }
}

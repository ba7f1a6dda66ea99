// Stand-in for Google Play services tasks (play-services-tasks): Task, here always complete.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A task that has completed with this result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}

package app.callbacks;

/**
 * Declares two methods for starting and stopping lifecycle callbacks.
 */
public interface LifecycleCallback {

    /**
     * Starts the callbacks; onStop below is the matching call that stops them.
     */
    void onStart();

    void onStop();
}

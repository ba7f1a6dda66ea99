package app.callbacks;

import android.os.Bundle;

/**
 * Declares a method to pass restoreState Bundles.
 */
public interface RestoreCallback {
    /**
     * Passes the given bundle to the implementing class.
     *
     * @param savedState
     *      The data stored in a saved state.
     */
    void restoreState(Bundle savedState);
}

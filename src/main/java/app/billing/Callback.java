/*
 * A single no-argument hook that DualCallback calls on showcase show and hide events.
 */
package app.billing;

public interface Callback {

    void onResult();
}

package app.chat.ui;

import app.billing.Callback;

/**
 * Any billing result stops monitoring if it is active, passing false to stopMonitoring.
 */
public final class PurchaseStateCallback implements Callback {
    public final MonitorListFragment host;

    public PurchaseStateCallback(MonitorListFragment host) {
        this.host = host;
    }

    @Override
    public final void onResult() {
        MonitorListFragment host = this.host;
        if (host.monitoring) {
            host.stopMonitoring(false);
        }
    }
}

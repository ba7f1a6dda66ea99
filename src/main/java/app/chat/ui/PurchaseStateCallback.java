package app.chat.ui;

import app.billing.Callback;

/**
 * Any billing result stops monitoring if it is active, passing false to stopMonitoring.
 */
public final class PurchaseStateCallback implements Callback {
    public final MonitorFragment2 host;

    public PurchaseStateCallback(MonitorFragment2 host) {
        this.host = host;
    }

    @Override
    public final void onResult() {
        if (host.monitoring) {
            host.stopMonitoring(false);
        }
    }
}

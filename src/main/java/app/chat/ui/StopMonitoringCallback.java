package app.chat.ui;

import app.billing.Callback;

/**
 * Showing the help overlay stops monitoring if it is active, passing false to stopMonitoring.
 */
public final class StopMonitoringCallback implements Callback {
    public final MonitorListFragment host;

    public StopMonitoringCallback(MonitorListFragment host) {
        this.host = host;
    }

    @Override
    public final void onResult() {
        if (host.monitoring) {
            host.stopMonitoring(false);
        }
    }
}

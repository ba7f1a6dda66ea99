package app.chat.ui;

/**
 * Runs after a delay, so it rechecks that getActivity() is non-null and monitoring is on and not paused.
 */
public final class DelayedRefreshTask implements Runnable {
    public final MonitorListFragment fragment;

    public DelayedRefreshTask(MonitorListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (null != fragment.getActivity() && fragment.monitoring && !fragment.paused) {
            fragment.refreshStatus();
        }
    }
}

package app.chat.ui;

public final class BannerRotator implements Runnable {
    public final MonitorListFragment monitor;

    public BannerRotator(MonitorListFragment monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        // Starts the current banner animation, advances the index cyclically and schedules the next run.
        if (monitor.animators.size() > 0) {
            monitor.animators.get(monitor.bannerIndex).start();
            // The index wraps to 0 once it reaches the list size; with 3 banners it runs 0, 1, 2,
            // 0.
            monitor.bannerIndex = ++monitor.bannerIndex == monitor.animators.size() ? 0 : monitor.bannerIndex;
            // The next run is posted 5 s later. With an empty list nothing is posted, so the
            // rotation stops.
            monitor.bannerHandler.postDelayed(monitor.bannerTask, 5000L);
        }
    }
}

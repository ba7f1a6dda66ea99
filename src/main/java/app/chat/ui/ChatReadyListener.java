package app.chat.ui;

import app.billing.Callback;

/**
 * Its only effect is setting the owner's loadingMore to true.
 */
public final class ChatReadyListener implements Callback {
    public final MonitorListFragment owner;

    public ChatReadyListener(final MonitorListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onResult() {
        this.owner.loadingMore = true;
    }
}

package app.chat.ui;

import app.billing.Callback;

/**
 * Its only effect is setting the owner's filterTipShown to true.
 */
public final class FilterTipShownCallback implements Callback {
    public final MonitorListFragment owner;

    public FilterTipShownCallback(final MonitorListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onResult() {
        this.owner.filterTipShown = true;
    }
}

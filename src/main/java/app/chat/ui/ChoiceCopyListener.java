package app.chat.ui;

import android.content.DialogInterface;

/**
 * Cancelling the dialog copies the applied checks back into its working selection, dropping the
 * ticks made since. The clone keeps later ticks from changing the applied array.
 */
public final class ChoiceCopyListener implements DialogInterface.OnClickListener {
    public final SearchMonitorFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.selectedFilters = fragment.checkedFilters.clone();
    }

    public ChoiceCopyListener(SearchMonitorFragment fragment) {
        this.fragment = fragment;
    }
}

package app.chat.ui;

import android.content.DialogInterface;

/**
 * Confirming the dialog copies the working checks into the applied selection. The clone keeps
 * later toggles from changing the applied array.
 */
public final class ChoiceCopyListener implements DialogInterface.OnClickListener {
    public final SearchMonitorFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SearchMonitorFragment search = this.fragment;
        search.selectedFilters = search.checkedFilters.clone();
    }

    public ChoiceCopyListener(SearchMonitorFragment fragment) {
        this.fragment = fragment;
    }
}

package app.chat.ui;

import android.content.DialogInterface;

/**
 * Clears both filter arrays, resized to the current station count, and empties the destinations.
 * Then it saves state and shows list 4.
 */
public final class ResetSelectionListener implements DialogInterface.OnClickListener {
    public final SearchMonitorFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SearchMonitorFragment search = this.fragment;
        search.checkedFilters = new boolean[search.stationNames.size()];
        search.selectedFilters = new boolean[search.stationNames.size()];
        search.toStations.clear();
        search.saveMonitorState();
        search.showListFragment(4);
    }

    public ResetSelectionListener(SearchMonitorFragment fragment) {
        this.fragment = fragment;
    }
}

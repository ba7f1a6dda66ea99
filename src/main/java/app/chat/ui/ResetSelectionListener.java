/*
 * Clears the filter selection. It builds fresh all-false arrays sized to stationNames, empties
 * toStations, saves the monitor state, and then shows list fragment 4.
 */
package app.chat.ui;

import android.content.DialogInterface;

public final class ResetSelectionListener implements DialogInterface.OnClickListener {
    public final SearchMonitorFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.checkedFilters = new boolean[fragment.stationNames.size()];
        fragment.selectedFilters = new boolean[fragment.stationNames.size()];
        fragment.toStations.clear();
        fragment.saveMonitorState();
        fragment.showListFragment(4);
    }

    public ResetSelectionListener(SearchMonitorFragment fragment) {
        this.fragment = fragment;
    }
}

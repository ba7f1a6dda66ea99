/*
 * When the multi-choice filter dialog is confirmed, this listener commits the fragment's pending
 * selection, rebuilds the destination station list from the checked indices, saves the monitor
 * state and shows list 4.
 */
package app.chat.ui;

import android.content.DialogInterface;

public final class MultiChoiceConfirmListener implements DialogInterface.OnClickListener {
    public final SearchMonitorFragment fragment;

    public MultiChoiceConfirmListener(SearchMonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The fragment gets a copy of the array, so later changes to selectedFilters do not reach
        // the committed filters.
        fragment.checkedFilters = fragment.selectedFilters.clone();
        fragment.toStations.clear();
        for (int i = 0; i < fragment.checkedFilters.length; ++i) {
            if (fragment.checkedFilters[i]) {
                // Index i is mapped to the i-th key of stationNames, so the dialog items must
                // follow that map's iteration order.
                String staName = fragment.stationNames.keySet().toArray(new String[0])[i];
                fragment.toStations.add(staName);
            }
        }
        fragment.saveMonitorState();
        fragment.showListFragment(4);
    }
}

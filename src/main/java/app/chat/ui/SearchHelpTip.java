/*
 * Shows the monitor-start help tip once the callback fires. It does so only if the fragment is
 * still attached to an activity and that activity contains the fab_search view; otherwise nothing
 * happens. The tip's title and content come from the fragment's context, and it is anchored on
 * that view.
 */
package app.chat.ui;

import android.view.View;

import com.meldavio.infokrl.R;

import app.billing.Callback;
import app.util.AppUtils;

/**
 * Passes the monitor-start help title and content, tied to the fab_search view, to AppUtils.showTutorial
 * once the callback fires.
 */
public final class SearchHelpTip implements Callback {
    public final SearchMonitorFragment fragment;

    @Override
    public final void onResult() {
        if (fragment.isAdded() && fragment.getActivity() != null) {
            final View searchView = fragment.getActivity().findViewById(R.id.fab_search);
            if (searchView != null) {
                AppUtils.showTutorial(fragment.getActivity(), searchView,
                        fragment.requireContext().getString(R.string.help_monitor_start_title),
                        fragment.requireContext().getString(R.string.help_monitor_start_content),
                        R.id.fab_search, null, null);
            }
        }
    }

    public SearchHelpTip(SearchMonitorFragment fragment) {
        this.fragment = fragment;
    }
}

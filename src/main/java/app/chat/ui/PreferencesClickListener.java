/*
 * Dialog button handler that opens the preferences screen from a search fragment.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldavio.infokrl.view.activity.PreferencesActivity;

public final class PreferencesClickListener implements DialogInterface.OnClickListener {

    /**
     * Kept so the fragment's current activity is read at click time rather than at construction.
     */
    public final SearchMonitorFragment fragment;

    public PreferencesClickListener(SearchMonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Built before the attachment check; getActivity() may be null here, and nothing is
        // launched in that case.
        Intent intent = new Intent(fragment.getActivity(), PreferencesActivity.class);
        Activity activity = fragment.getActivity();
        // only launch when the fragment is attached and the activity can be resolved
        if (activity != null && fragment.isAdded() && intent.resolveActivity(activity.getPackageManager()) != null) {
            // Launching through the fragment keeps the start tied to it.
            fragment.startActivity(intent);
        }
    }
}

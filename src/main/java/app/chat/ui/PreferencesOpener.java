/*
 * Dialog click listener that opens PreferencesActivity from the route details fragment, whichever
 * button was pressed.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldavio.infokrl.view.activity.PreferencesActivity;

public final class PreferencesOpener implements DialogInterface.OnClickListener {
    public final RouteDetailsFragment fragment;

    public PreferencesOpener(RouteDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(fragment.getActivity(), PreferencesActivity.class);
        Activity activity = fragment.getActivity();
        // The launch happens only while the fragment is attached and some activity resolves the
        // explicit intent; otherwise the click does nothing.
        if (activity != null && fragment.isAdded() && intent.resolveActivity(activity.getPackageManager()) != null) {
            fragment.startActivity(intent);
        }
    }
}

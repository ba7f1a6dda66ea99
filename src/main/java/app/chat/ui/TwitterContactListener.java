/*
 * Opens a fixed external profile page with an ACTION_VIEW intent, but only while the fragment is
 * attached and some activity resolves the intent. If the launch still throws, it reports the
 * failure in a dialog from the host activity.
 */
package app.chat.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

public final class TwitterContactListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public TwitterContactListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PreferencesActivity activity = fragment.activityRef.get();
        if (null != activity) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://twitter.com/example_dev"));
            try {
                // An intent that nothing resolves is skipped silently; the dialog is only for a
                // start that still throws.
                if (fragment.activityRef != null && fragment.isAdded()
                        && intent.resolveActivity(activity.getPackageManager()) != null) {
                    fragment.startActivity(intent);
                }
            } catch (ActivityNotFoundException ec) {
                String title = fragment.getString(R.string.preference_contact_title);
                String details = ec.getMessage();
                activity.showDialog(title, details, true);
            }
        }
        // False leaves the click to the preference's default handling.
        return false;
    }
}

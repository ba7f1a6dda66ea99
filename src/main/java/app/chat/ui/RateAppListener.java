/*
 * Sends the user to the app's store listing through a market URI built from the package name. If
 * launching still throws, it shows the exception message in a dialog from the host activity.
 */
package app.chat.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

public final class RateAppListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public RateAppListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PreferencesActivity activity = fragment.activityRef.get();
        if (null != activity) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            // NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
            // NEW_DOCUMENT opens it as its own recents entry.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                // An intent that nothing resolves is skipped silently, without a dialog.
                if (fragment.activityRef != null && fragment.isAdded()
                        && intent.resolveActivity(activity.getPackageManager()) != null)
                    fragment.startActivity(intent);
            } catch (ActivityNotFoundException ec) {
                // Reached only when startActivity throws despite the resolve check.
                String title = fragment.getString(R.string.preference_rate_title);
                String details = ec.getMessage();
                activity.showDialog(title, details, true);
            }
        }

        return false;
    }
}

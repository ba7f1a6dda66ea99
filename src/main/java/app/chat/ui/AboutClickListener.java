/*
 * Opens the about screen from a settings preference. It goes through the fragment's weak activity
 * reference, and starts nothing if that activity is gone, the fragment is detached, or no
 * component resolves the intent.
 */
package app.chat.ui;

import android.content.Intent;
import android.preference.Preference;

import com.meldavio.infokrl.view.activity.AboutActivity;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

public final class AboutClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public AboutClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PreferencesActivity activity =  fragment.activityRef.get();
        if (null != activity) {
            Intent intent = new Intent(activity, AboutActivity.class);
            if (fragment.isAdded() && intent.resolveActivity(activity.getPackageManager()) != null) {
                fragment.startActivity(intent);
            }
        }
        // False leaves the click to the preference's default handling.
        return false;
    }
}

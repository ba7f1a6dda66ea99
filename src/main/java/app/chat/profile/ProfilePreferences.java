/*
 * Reads and writes the chat profile in the default SharedPreferences, one key per ChatUserPrefs
 * field. Loading yields null for absent strings and false for absent flags. Saving writes every
 * string, derives the enabled flag from the name, may clear the sent flag, and commits
 * synchronously.
 */
package app.chat.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ProfilePreferences {

    public ChatUserPrefs loadProfile(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        ChatUserPrefs profile = new ChatUserPrefs();

        profile.registrationId = prefs.getString("GCM_REGISTRATION_ID", null);
        profile.registrationUuid = prefs.getString("GCM_REGISTRATION_UUID", null);
        profile.registrationKey = prefs.getString("GCM_REGISTRATION_KEY", null);
        profile.username = prefs.getString("PROFILE_USERNAME", null);
        profile.name = prefs.getString("PROFILE_NAME", null);
        profile.photoUrl = prefs.getString("PROFILE_PHOTO_URL", null);
        profile.email = prefs.getString("PROFILE_EMAIL", null);
        profile.registrationSent = prefs.getBoolean("GCM_REGISTRATION_SENT", false);
        profile.enabled = prefs.getBoolean("PROFILE_ENABLED", false);

        return profile;
    }

    /**
     * commit writes on the calling thread and returns only once the values are persisted, which
     * the suppressed lint warning is about.
     */
    @SuppressLint("ApplySharedPref")
    public void saveProfile(Context context, ChatUserPrefs profile) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();

        // A null field removes its key, so a later load reads null again.
        editor.putString("GCM_REGISTRATION_ID", profile.registrationId);
        editor.putString("GCM_REGISTRATION_UUID", profile.registrationUuid);
        editor.putString("GCM_REGISTRATION_KEY", profile.registrationKey);

        editor.putString("PROFILE_USERNAME", profile.username);
        editor.putString("PROFILE_NAME", profile.name);
        editor.putString("PROFILE_EMAIL", profile.email);
        editor.putString("PROFILE_PHOTO_URL", profile.photoUrl);

        // Enabled is derived rather than copied from profile.enabled: a non-empty name stores
        // true, a null or empty name false.
        if (profile.name != null && !profile.name.equals("")) {
            editor.putBoolean("PROFILE_ENABLED", true);
        } else {
            editor.putBoolean("PROFILE_ENABLED", false);
        }

        // The sent flag is only ever cleared here; with a registration id present, the stored flag
        // keeps its previous value and profile.registrationSent is not written.
        if (profile.registrationId == null || profile.registrationId.equals("")) {
            editor.putBoolean("GCM_REGISTRATION_SENT", false);
        }

        editor.commit();
    }
}

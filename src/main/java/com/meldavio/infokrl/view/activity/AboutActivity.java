/*
 * Shows the about screen: an HTML-formatted description from a string resource, then a readout of
 * push-registration values loaded from default SharedPreferences into a ChatUserPrefs. All nine
 * profile and registration keys are read, but only the registration UUID, ID and key reach the
 * screen.
 */
package com.meldavio.infokrl.view.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.TextView;

import com.meldavio.infokrl.R;

import app.chat.profile.ChatUserPrefs;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		((TextView) findViewById(R.id.text_view_description)).setText(Html.fromHtml(getResources().getString(R.string.about_description)));

		// Dump GCM related preference
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		ChatUserPrefs userPrefs = new ChatUserPrefs();
		userPrefs.registrationId = preferences.getString("GCM_REGISTRATION_ID", null);
		userPrefs.registrationUuid = preferences.getString("GCM_REGISTRATION_UUID", null);
		userPrefs.registrationKey = preferences.getString("GCM_REGISTRATION_KEY", null);
		userPrefs.username = preferences.getString("PROFILE_USERNAME", null);
		userPrefs.name = preferences.getString("PROFILE_NAME", null);
		userPrefs.photoUrl = preferences.getString("PROFILE_PHOTO_URL", null);
		userPrefs.email = preferences.getString("PROFILE_EMAIL", null);
		// Missing boolean keys default to false; missing string keys leave the fields null.
		userPrefs.registrationSent = preferences.getBoolean("GCM_REGISTRATION_SENT", false);
		userPrefs.enabled = preferences.getBoolean("PROFILE_ENABLED", false);

		((TextView) findViewById(R.id.text_view_gcm_uuid)).setText(userPrefs.registrationUuid);
		((TextView) findViewById(R.id.text_view_gcm_reg_id)).setText(userPrefs.registrationId);
		((TextView) findViewById(R.id.text_view_gcm_key)).setText(userPrefs.registrationKey);
	}

}

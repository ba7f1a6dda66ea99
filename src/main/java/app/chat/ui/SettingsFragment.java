/*
 * Preference screen that writes default values for missing keys into the fragment's
 * SharedPreferences, builds the screen from the preferences XML, and keeps summaries and enabled
 * states in step with stored values. onCreate writes the defaults and registers the fragment as a
 * change listener. onViewCreated looks up the preferences it adjusts and sets their first
 * summaries, and onSharedPreferenceChanged updates the same preferences when the premium flag, the
 * refresh interval or one of three ringtone URIs changes. An empty ringtone URI means no sound,
 * and the matching use-sound boolean is kept equal to that.
 */
package app.chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

import app.billing.PreferenceHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;

/**
 * The preference fields below stay null until onViewCreated finds them, so updateDonateState and
 * the ringtone cases of onSharedPreferenceChanged depend on that having run.
 */
public class SettingsFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/** Alias to preference context. */
	public WeakReference<PreferencesActivity> activityRef;
	public WeakReference<AlertDialog> dialogRef;
	/** Shared preferences storage. */
	public SharedPreferences prefs;
	/**
	 * Built in onAttach from the attaching context, or in onCreate when it is still null there.
	 */
	public PreferenceHelper preferenceHelper;

	public BroadcastReceiver receiver;

	public String newVersionDate;

	/** Whether the IS_PREMIUM preference is set. */
	public boolean premium = false;

	/** Preference for the refresh interval. */
	public Preference refreshPref;

	/** RingtongPreference for alarms. */
	public RingtonePreference alarmPref;

	/** RingtongPreference for notifications. */
	public RingtonePreference notificationPref;

	/** RingtongPreference for discussion notifications. */
	public RingtonePreference discussionPref;

	/** Checkbox preference for showing ads */
	public CheckBoxPreference adsPref;

	/** Preference for donating */
	public Preference donatePref;

	/** Updates the donate preference and the ads checkbox for the current premium state. */
	public final void updateDonateState() {
		// Premium users get a click action that consumes the purchase and a success summary;
		// everyone else gets a restore action.
		if (premium) {
			donatePref.setOnPreferenceClickListener(new ConsumePurchaseListener(this));
			donatePref.setSummary(R.string.iap_dialog_message_premium_success);
		} else {
			donatePref.setOnPreferenceClickListener(new RestorePurchaseListener(this));
			donatePref.setSummary(R.string.preference_donate_summary);
			// Without premium, ads are forced back on both in storage and in the checkbox; the
			// write reaches onSharedPreferenceChanged, which has no DISPLAY_ADS case and ignores
			// it.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("DISPLAY_ADS", true);
			editor.apply();
			adsPref.setChecked(true);
		}
		// The user can change the ads checkbox only while premium is true.
		adsPref.setEnabled(premium);
	}

	/**
	 * Copies the given source file to the given destination file.
	 *
	 * @param src
	 * 		The source file.
	 * @param dst
	 * 		The destination file.
	 * @throws IOException
	 * 		If failed to copy the file.
	 * @return {@code true} if any bytes were transferred.
	 */
	public final boolean copyFile(String src, String dst) throws IOException {
		long num;
		// The source is opened before the try, so a missing source file throws before the
		// destination file is created.
		FileChannel source = new FileInputStream(src).getChannel();
		FileChannel destination = null;
		try {
			destination = new FileOutputStream(dst).getChannel();
			// Copies the whole source from position 0 in a single transferTo call; num is the byte
			// count that call reports.
			num = source.transferTo(0, source.size(), destination);
		} finally {
			if (source != null) {
				try {
					source.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (destination != null) {
				try {
					destination.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// An empty source gives num 0, so the result is false even though nothing failed.
		return num > 0;
	}

	//PUBLIC METHODS ---------------------------------------------------------------------------

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException unless the host is a PreferencesActivity.
		activityRef = new WeakReference<>((PreferencesActivity) context);
		preferenceHelper = new PreferenceHelper(context);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to getActivity() when onAttach(Context) has not set the reference.
		if (activityRef == null) {
			activityRef = new WeakReference<>((PreferencesActivity) getActivity());
		}
		PreferenceManager manager = getPreferenceManager();
		if (manager != null) {
			PreferencesActivity activity = activityRef.get();
			if (preferenceHelper == null) {
				preferenceHelper = new PreferenceHelper(activity);
			}
			// Each default below is written only when its key is absent, so values already stored
			// are kept.
			prefs = manager.getSharedPreferences();
			final SharedPreferences.Editor e = prefs.edit();
			if (!prefs.contains("MONITORING_USE_LONG_TITLE")) {
				e.putBoolean("MONITORING_USE_LONG_TITLE", false);
			}
			if (!prefs.contains("MONITORING_USE_FULL_TIME")) {
				e.putBoolean("MONITORING_USE_FULL_TIME", true);
			}
			if (!prefs.contains("MONITORING_USE_COMPACT_VIEW")) {
				e.putBoolean("MONITORING_USE_COMPACT_VIEW", false);
			}
			if (!prefs.contains("MONITORING_USE_DB_TIMETABLE")) {
				e.putBoolean("MONITORING_USE_DB_TIMETABLE", true);
			}
			// When the use-sound flag is absent, the flag is set to true and the URI to the
			// default alarm ringtone together.
			if (!prefs.contains("MONITORING_USE_ALARM_SOUND")) {
				e.putBoolean("MONITORING_USE_ALARM_SOUND", true);
				e.putString("MONITORING_ALARM_URI", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
			} else if (!prefs.contains("MONITORING_ALARM_URI")) {
				if (prefs.getBoolean("MONITORING_USE_ALARM_SOUND", true)) {
					e.putString("MONITORING_ALARM_URI", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
				} else {
					e.putString("MONITORING_ALARM_URI", "");
				}
			}
			if (!prefs.contains("MONITORING_ALARM_VIBRATE")) {
				e.putBoolean("MONITORING_ALARM_VIBRATE", true);
			}
			// Notification and discussion sounds follow the same flag-and-URI rule, using the
			// default notification ringtone.
			if (!prefs.contains("MONITORING_USE_NOTIFICATION_SOUND")) {
				e.putBoolean("MONITORING_USE_NOTIFICATION_SOUND", true);
				e.putString("MONITORING_NOTIFICATION_URI", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
			} else if (!prefs.contains("MONITORING_NOTIFICATION_URI")) {
				if (prefs.getBoolean("MONITORING_USE_NOTIFICATION_SOUND", true)) {
					e.putString("MONITORING_NOTIFICATION_URI", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
				} else {
					e.putString("MONITORING_NOTIFICATION_URI", "");
				}
			}
			if (!prefs.contains("DISCUSSION_NOTIFICATION_USE_SOUND")) {
				e.putBoolean("DISCUSSION_NOTIFICATION_USE_SOUND", true);
				e.putString("DISCUSSION_NOTIFICATION_URI", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
			} else if (!prefs.contains("DISCUSSION_NOTIFICATION_URI")) {
				if (prefs.getBoolean("DISCUSSION_NOTIFICATION_USE_SOUND", true)) {
					e.putString("DISCUSSION_NOTIFICATION_URI", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
				} else {
					e.putString("DISCUSSION_NOTIFICATION_URI", "");
				}
			}
			if (!prefs.contains("USE_LOCATION")) {
				e.putBoolean("USE_LOCATION", true);
			}
			if (!prefs.contains("USE_GPS")) {
				e.putBoolean("USE_GPS", true);
			}
			if (!prefs.contains("IS_PREMIUM")) {
				e.putBoolean("IS_PREMIUM", false);
			}
			if (!prefs.contains("DISPLAY_ADS")) {
				e.putBoolean("DISPLAY_ADS", true);
			}
			// Read before apply(), but the default written for a missing IS_PREMIUM is false, the
			// same as this call's fallback, so the value is the same either way.
			premium = prefs.getBoolean("IS_PREMIUM", false);
			e.apply();
			// Registered after apply(), so the default writes above are not delivered to
			// onSharedPreferenceChanged, whose preference fields onViewCreated has not set yet.
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		// Builds the preference hierarchy that onViewCreated later searches with findPreference.
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// prefs is null when onCreate had no PreferenceManager, and then no listener was
		// registered.
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activityRef.clear();
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		SharedPreferences.Editor e;
		boolean hasSound;
		// Writes to any other key, including the use-sound booleans set in the cases below, match
		// no case and do nothing, so these edits do not trigger further work.
		switch (key) {
			case "IS_PREMIUM":
				premium = sharedPreferences.getBoolean("IS_PREMIUM", false);
				updateDonateState();
				break;
			case "MONITORING_REFRESH_INTERVAL":
				// The number shown is the stored interval plus 10; with the default of 20 the
				// message is given 30.
				refreshPref.setSummary(String.format("%s. %s",
						getString(R.string.preference_refresh_interval_summary),
						String.format(getString(R.string.preference_refresh_interval_message),
								sharedPreferences.getInt("MONITORING_REFRESH_INTERVAL", 20) + 10)));
				break;
			case "MONITORING_ALARM_URI":
				// A ringtone preference set to silent stores an empty string, so an empty URI
				// makes hasSound false.
				hasSound = !sharedPreferences.getString("MONITORING_ALARM_URI", "").equals("");
				e = sharedPreferences.edit();
				e.putBoolean("MONITORING_USE_ALARM_SOUND", hasSound);
				e.apply();
				// Alarm vibration can be toggled only while an alarm sound is set.
				findPreference(getString(R.string.preference_key_use_alarm_vibrate))
						.setEnabled(hasSound);
				alarmPref.setSummary(hasSound ? getString(R.string.preference_use_alarm_sound_summary_on)
						: getString(R.string.preference_use_alarm_sound_summary_off));
				break;
			case "MONITORING_NOTIFICATION_URI":
				hasSound = !sharedPreferences.getString("MONITORING_NOTIFICATION_URI", "").equals("");
				e = sharedPreferences.edit();
				e.putBoolean("MONITORING_USE_NOTIFICATION_SOUND", hasSound);
				e.apply();
				notificationPref.setSummary(hasSound ? getString(R.string.preference_use_notification_sound_summary_on)
						: getString(R.string.preference_use_notification_sound_summary_off));
				break;
			case "DISCUSSION_NOTIFICATION_URI":
				hasSound = !sharedPreferences.getString("DISCUSSION_NOTIFICATION_URI", "").equals("");
				e = sharedPreferences.edit();
				e.putBoolean("DISCUSSION_NOTIFICATION_USE_SOUND", hasSound);
				e.apply();
				discussionPref.setSummary(hasSound ? getString(R.string.preference_discussion_use_notification_sound_summary_on)
						: getString(R.string.preference_discussion_use_notification_sound_summary_off));
				break;
		}
	}

	@Override
	public void onViewCreated(View parent, Bundle savedInstanceState) {
		super.onViewCreated(parent, savedInstanceState);

		/* Additional functionality that aren't declared in the XML resource */
		refreshPref = findPreference(getString(R.string.preference_key_refresh_interval));
		// Same summary as the MONITORING_REFRESH_INTERVAL case of onSharedPreferenceChanged, built
		// here from the value already stored.
		refreshPref.setSummary(String.format("%s. %s",
				getString(R.string.preference_refresh_interval_summary),
				String.format(getString(R.string.preference_refresh_interval_message),
						prefs.getInt("MONITORING_REFRESH_INTERVAL", 20) + 10)));
		// First ringtone summaries and the vibrate toggle come from the use-sound booleans,
		// treated as true when missing, which onCreate and onSharedPreferenceChanged keep equal to
		// whether the URI is non-empty.
		alarmPref = (RingtonePreference) findPreference(getString(R.string.preference_key_alarm_uri));
		alarmPref.setSummary(prefs.getBoolean("MONITORING_USE_ALARM_SOUND", true)
				? getString(R.string.preference_use_alarm_sound_summary_on)
				: getString(R.string.preference_use_alarm_sound_summary_off));
		findPreference(getString(R.string.preference_key_use_alarm_vibrate))
				.setEnabled(prefs.getBoolean("MONITORING_USE_ALARM_SOUND", true));
		notificationPref = (RingtonePreference) findPreference(getString(R.string.preference_key_notification_uri));
		notificationPref.setSummary(prefs.getBoolean("MONITORING_USE_NOTIFICATION_SOUND", true)
				? getString(R.string.preference_use_notification_sound_summary_on)
				: getString(R.string.preference_use_notification_sound_summary_off));
		discussionPref = (RingtonePreference) findPreference(getString(R.string.preference_key_discussion_notification_uri));
		discussionPref.setSummary(prefs.getBoolean("DISCUSSION_NOTIFICATION_USE_SOUND", true)
				? getString(R.string.preference_discussion_use_notification_sound_summary_on)
				: getString(R.string.preference_discussion_use_notification_sound_summary_off));
		findPreference(getString(R.string.preference_key_rate)).setOnPreferenceClickListener(new RateAppListener(this));
		findPreference(getString(R.string.preference_key_contact)).setOnPreferenceClickListener(new TwitterContactListener(this));
		Preference version = findPreference(getString(R.string.preference_key_version));
		// The version summary is the installed package's versionName; the about listener is
		// attached only when that lookup succeeds.
		PreferencesActivity activity = activityRef.get();
		PackageManager manager = activity.getPackageManager();
		if (manager != null) {
			String packageName = activity.getPackageName();
			try {
				version.setSummary(manager.getPackageInfo(packageName, 0).versionName);
				version.setOnPreferenceClickListener(new AboutClickListener(this));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		findPreference(getString(R.string.preference_key_timetable)).setOnPreferenceClickListener(new TimetableCheckListener(this));
		donatePref = findPreference(getString(R.string.preference_key_donate));
		adsPref = (CheckBoxPreference) findPreference(getString(R.string.preference_key_ads));

		// Must come after the donatePref and adsPref lookups just above, since updateDonateState
		// uses both.
		updateDonateState();

		/* Filter for Monitoring and Discussion category */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API level 26 (Android O) and above, the monitoring and discussion categories are
			// removed from the screen; each removal is skipped when the screen or the category is
			// not found.
			PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen");
			if (preferenceScreen != null) {
				PreferenceCategory category = (PreferenceCategory) findPreference("preference_category_monitoring");
				if (category != null) {
					preferenceScreen.removePreference(category);
				}
				category = (PreferenceCategory) findPreference("preference_category_discussion");
				if (category != null) {
					preferenceScreen.removePreference(category);
				}
			}
		}
	}
}

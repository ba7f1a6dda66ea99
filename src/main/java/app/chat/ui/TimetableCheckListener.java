/*
 * Starts an online timetable version check from a settings preference. It builds the service from
 * a Retrofit instance and shows a checking dialog. It then enqueues the version request with a
 * TimetableVersionCallback bound to the fragment.
 */
package app.chat.ui;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.api.InfoKrlService;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

import app.util.AppUtils;

import java.lang.ref.WeakReference;

public final class TimetableCheckListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public TimetableCheckListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        boolean success = false;
        PreferencesActivity activity = fragment.activityRef.get();
        if (null != activity) {
            InfoKrlService service = AppUtils.createRetrofit(activity).create(InfoKrlService.class);
            AlertDialog.Builder verificationDialog = new AlertDialog.Builder(activity);
            verificationDialog.setTitle(R.string.preference_timetable_title);
            verificationDialog.setMessage(R.string.timetable_version_dialog_checking);
            // The fragment keeps the shown dialog only through a WeakReference, which does not
            // keep it from being collected.
            fragment.dialogRef = new WeakReference<>(verificationDialog.show());
            service.timetableVersion().enqueue(new TimetableVersionCallback(fragment));
            success = true;
        }

        // True only when the check was started; with the activity gone, the click is reported as
        // unhandled.
        return success;
    }
}

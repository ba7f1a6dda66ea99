/*
 * Handles the download-complete broadcast for the timetable database. When the finished download's
 * id matches the one stored by the settings fragment, it unregisters itself, copies the downloaded
 * file over the app database file, dismisses the fragment's progress dialog and shows a success or
 * failure dialog through the preferences activity. TimetableVersionCallback creates and registers
 * it on the application context before it enqueues the download. That callback also sets the
 * fragment's receiver, newVersionDate and download id, which this class reads. Whatever the copy
 * outcome, the download entry is removed and the stored reference id is reset to -1.
 */
package app.chat.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

import java.io.IOException;
import java.util.Objects;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * Fragment that supplies the expected download id, the dialog and activity references, the
     * copy routine and the date text shown in the result dialog.
     */
    public final SettingsFragment fragment;

    public DownloadCompleteReceiver(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager downloadManager;
        SharedPreferences prefs;
        // A missing extra yields -1, and broadcasts whose id differs from the stored timetable
        // download id are ignored.
        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (referenceId == this.fragment.preferenceHelper.getTimetableDownloadId()) {
            Objects.requireNonNull(fragment);
            if (null != context) {
                // Unregistering from the application context matches where
                // TimetableVersionCallback registered it, so the receiver acts on one completion
                // only.
                context.getApplicationContext().unregisterReceiver(fragment.receiver);
                // Built as the external files directory plus the timetable title string, the same
                // location TimetableVersionCallback gives DownloadManager when the activity was
                // still available.
                Uri externalPath = Uri.withAppendedPath(
                    Uri.fromFile(context.getApplicationContext().getExternalFilesDir(null)), 
                    context.getString(R.string.preference_timetable_title));
                String sourceFileName = externalPath.getPath();
                // The copy target is the app's own database file, so the downloaded file replaces
                // the current schedule data.
                String destinationFileName = context.getDatabasePath("infokrl.db").getAbsolutePath();
                try {
                    // A false result means the copy did not succeed; both outcomes first dismiss
                    // the progress dialog and then report through the activity.
                    if (fragment.copyFile(sourceFileName, destinationFileName)) {
                        if (null != fragment.dialogRef) {
                            AlertDialog dialog = fragment.dialogRef.get();
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                        if (null != fragment.activityRef) {
                            PreferencesActivity activity = fragment.activityRef.get();
                            if (null != activity) {
                                activity.showDialog(
                                        fragment.getString(R.string.preference_timetable_title),
                                        fragment.getString(R.string.timetable_version_dialog_downloaded, fragment.newVersionDate), true);
                            }
                        }
                    } else {
                        // The failure message is formatted with newVersionDate, the same value the
                        // success message uses.
                        if (null != fragment.dialogRef) {
                            AlertDialog dialog = fragment.dialogRef.get();
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                        if (null != fragment.activityRef) {
                            PreferencesActivity activity = fragment.activityRef.get();
                            if (null != activity) {
                                activity.showDialog(
                                        fragment.getString(R.string.preference_timetable_title),
                                        fragment.getString(R.string.timetable_version_dialog_unable_to_save, fragment.newVersionDate), true);
                            }
                        }
                    }
                } catch (IOException e) {
                    // An exception during the copy is reported with the exception's message
                    // instead of the version date.
                    if (null != fragment.dialogRef) {
                        AlertDialog dialog = fragment.dialogRef.get();
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                    if (null != fragment.activityRef) {
                        PreferencesActivity activity = fragment.activityRef.get();
                        if (null != activity) {
                            activity.showDialog(
                                    fragment.getString(R.string.preference_timetable_title),
                                    fragment.getString(R.string.timetable_version_dialog_unable_to_save, e.getMessage()), true);
                        }
                    }
                } finally {
                    // Runs after success, a false result and an exception alike, so the finished
                    // download is always cleared from DownloadManager, which also deletes its
                    // file.
                    downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    if (null != downloadManager) {
                        // The id comes from the default preferences key, with -1 when the key is
                        // absent.
                        downloadManager.remove(prefs.getLong("TIMETABLE_DOWNLOAD_REFERENCE_ID", -1));
                    }
                    SharedPreferences.Editor edit = prefs.edit();
                    // Resets the key to -1 so that no pending timetable download is recorded under
                    // it.
                    edit.putLong("TIMETABLE_DOWNLOAD_REFERENCE_ID", -1);
                    edit.apply();
                }
            }
        }
    }
}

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
    public final SettingsFragment updater;

    public DownloadCompleteReceiver(SettingsFragment updater) {
        this.updater = updater;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager downloadManager;
        SharedPreferences prefs;
        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (referenceId == this.updater.preferenceHelper.getTimetableDownloadId()) {
            Objects.requireNonNull(updater);
            if (null != context) {
                context.getApplicationContext().unregisterReceiver(updater.receiver);
                Uri externalPath = Uri.withAppendedPath(
                    Uri.fromFile(context.getApplicationContext().getExternalFilesDir(null)), 
                    context.getString(R.string.preference_timetable_title));
                String sourceFileName = externalPath.getPath();
                String destinationFileName = context.getDatabasePath("infokrl.db").getAbsolutePath();
                try {
                    if (updater.copyFile(sourceFileName, destinationFileName)) {
                        if (null != updater.dialogRef) {
                            AlertDialog dialog = updater.dialogRef.get();
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                        if (null != updater.activityRef) {
                            PreferencesActivity activity = updater.activityRef.get();
                            if (null != activity) {
                                activity.showDialog(
                                        updater.getString(R.string.preference_timetable_title),
                                        updater.getString(R.string.timetable_version_dialog_downloaded, updater.newVersionDate), true);
                            }
                        }
                    } else {
                        if (null != updater.dialogRef) {
                            AlertDialog dialog = updater.dialogRef.get();
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                        if (null != updater.activityRef) {
                            PreferencesActivity activity = updater.activityRef.get();
                            if (null != activity) {
                                activity.showDialog(
                                        updater.getString(R.string.preference_timetable_title),
                                        updater.getString(R.string.timetable_version_dialog_unable_to_save, updater.newVersionDate), true);
                            }
                        }
                    }
                } catch (IOException e) {
                    if (null != updater.dialogRef) {
                        AlertDialog dialog = updater.dialogRef.get();
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                    if (null != updater.activityRef) {
                        PreferencesActivity activity = updater.activityRef.get();
                        if (null != activity) {
                            activity.showDialog(
                                    updater.getString(R.string.preference_timetable_title),
                                    updater.getString(R.string.timetable_version_dialog_unable_to_save, e.getMessage()), true);
                        }
                    }
                } finally {
                    downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    if (null != downloadManager) {
                        downloadManager.remove(prefs.getLong("TIMETABLE_DOWNLOAD_REFERENCE_ID", -1));
                    }
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putLong("TIMETABLE_DOWNLOAD_REFERENCE_ID", -1);
                    edit.apply();
                }
            }
        }
    }
}

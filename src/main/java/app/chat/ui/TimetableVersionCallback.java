/*
 * Handles the Retrofit response of the remote timetable version check. For a successful body it
 * parses the server's CreatedAt as UTC and reads the local timestamp from the schedule database's
 * version table. It stops with a "not available" dialog when the remote time is not after the
 * local one. Otherwise it registers a DownloadCompleteReceiver, records the new version date on
 * the fragment, enqueues a DownloadManager request for the database and stores the returned id
 * through preferenceHelper, which the receiver later compares against. HTTP errors and transport
 * failures are reported through the fragment's dialog.
 */
package app.chat.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.api.dto.TimetableVersion;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimetableVersionCallback implements Callback<TimetableVersion> {
    /**
     * Fragment whose dialog and activity references, receiver slot, newVersionDate and
     * preferenceHelper this callback reads and writes.
     */
    public final SettingsFragment fragment;

    public TimetableVersionCallback(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<TimetableVersion> call, Response<TimetableVersion> response) {
        Objects.requireNonNull(fragment);
        if (response.isSuccessful()) {
            TimetableVersion version = response.body();
            // With an empty body, only the message of the open dialog changes, and no date
            // argument is passed.
            if (null == version) {
                AlertDialog dialog = fragment.dialogRef.get();
                if (null != dialog) {
                    dialog.setMessage(fragment.getString(R.string.timetable_version_dialog_new_version_not_available));
                }
            }
            else {
                // If the activity is gone, the whole version check is skipped and nothing is
                // shown.
                PreferencesActivity activity = fragment.activityRef.get();
                if (null != activity) {
                    Calendar newCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    try {
                        // The pattern has no zone or fraction, and parse does not need to consume
                        // the whole string, so text after the seconds field is ignored.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String timestamp = version.CreatedAt;
                        newCal.setTime(format.parse(timestamp));
                    }
                    catch (ParseException e) {
                        // If the remote time cannot be parsed, the progress dialog is replaced by
                        // an error dialog, but only while the dialog still exists.
                        AlertDialog dialog = fragment.dialogRef.get();
                        if (null == dialog) return;
                        dialog.dismiss();
                        activity.showDialog(fragment.getString(R.string.preference_timetable_title),
                                fragment.getString(R.string.timetable_version_dialog_unable_to_parse_new, e.getMessage()), true);
                        return;
                    }
                    ScheduleDatabase scheduleDatabase = new ScheduleDatabase(activity);
                    SQLiteDatabase db = scheduleDatabase.getReadableDatabase();
                    // An empty string stands for no local version. It stays empty when the
                    // database is closed, the table has no row or the query throws, and in those
                    // cases the comparison below is skipped and the download goes ahead.
                    String timestamp = "";
                    if (db.isOpen()) {
                        try {
                            Cursor cursor = db.rawQuery("select timestamp from version", new String[0]);
                            if (null != cursor) {
                                // Only the first row of the version table is used.
                                if (cursor.moveToFirst()) {
                                    timestamp = cursor.getString(0);
                                }
                                try {
                                    cursor.close();
                                }
                                catch (SQLiteException e) {
                                    // ignore
                                }
                            }
                        }
                        catch (SQLiteException e) {
                            // ignore
                        }
                    }
                    scheduleDatabase.close();
                    Calendar date;
                    if (!"".equals(timestamp)) {
                        date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            date.setTime(format.parse(timestamp));
                        }
                        catch (ParseException e) {
                            // yesterday
                            AlertDialog dialog = fragment.dialogRef.get();
                            if (null == dialog) return;
                            dialog.setMessage(fragment.getString(R.string.timetable_version_dialog_unable_to_parse_existing, e.getMessage()));
                            // An unreadable local timestamp is treated as one day before the
                            // remote time, so newCal.after(date) is true and the download proceeds
                            // while the dialog briefly shows the parse error.
                            date = (Calendar) newCal.clone();
                            date.add(Calendar.DAY_OF_YEAR, -1);
                        }
                        // Equal times count as not newer and stop here; a remote time one second
                        // later than the local one leads to a download.
                        if (!newCal.after(date)) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            // Shown in GMT+07:00, so a stored time of 20:00 UTC appears as 03:00
                            // on the following calendar day.
                            format.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
                            String dateString = format.format(date.getTime());
                            AlertDialog dialog = fragment.dialogRef.get();
                            if (null == dialog) return;
                            dialog.dismiss();
                            activity.showDialog(fragment.getString(R.string.preference_timetable_title),
                                    fragment.getString(R.string.timetable_version_dialog_new_version_not_available, dateString), true);
                            return;
                        }
                    }
                    // The activity is read again before the download is set up, since the earlier
                    // reference may no longer be alive.
                    activity = fragment.activityRef.get();
                    if (null != activity) {
                        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        if (null != downloadManager) {
                            // The receiver is stored on the fragment so it can unregister itself
                            // through fragment.receiver. It is registered before enqueue so a fast
                            // completion broadcast is not missed.
                            fragment.receiver = new DownloadCompleteReceiver(fragment);
                            activity.getApplicationContext()
                                    .registerReceiver(
                                            fragment.receiver,
                                            new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                                    );
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            format.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
                            // DownloadCompleteReceiver reuses this date text in its success and
                            // failure dialogs.
                            fragment.newVersionDate = format.format(newCal.getTime());
                            AlertDialog dialog = fragment.dialogRef.get();
                            if (null == dialog) return;
                            dialog.setMessage(fragment.getString(R.string.timetable_version_dialog_downloading, fragment.newVersionDate));
                            String downloadUrl = fragment.getString(R.string.database_download_address);
                            String title = fragment.getString(R.string.preference_timetable_title);
                            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(downloadUrl));
                            req.setTitle(title);
                            req.setDescription(fragment.getString(R.string.timetable_version_dialog_downloading, fragment.newVersionDate));
                            req.setNotificationVisibility(
                                    DownloadManager.Request.VISIBILITY_VISIBLE);
                            // With a live activity the file goes to the app's external files
                            // directory under the title, which is the path
                            // DownloadCompleteReceiver copies from; otherwise it goes to the
                            // public Downloads directory.
                            activity = fragment.activityRef.get();
                            if (null == activity) {
                                req.setDestinationInExternalPublicDir(
                                        Environment.DIRECTORY_DOWNLOADS, title);
                            } else {
                                req.setDestinationInExternalFilesDir(activity.getApplicationContext(), null, title);
                            }
                            long reference = downloadManager.enqueue(req);
                            // The enqueue id is stored so the receiver can tell this download's
                            // completion from others.
                            fragment.preferenceHelper.setTimetableDownloadId(reference);
                        }
                    }
                }
            }
        }
        else {
            // On a non-success status the error body text becomes the message, and the activity
            // shows it only while the progress dialog still exists.
            try {
                String errMsg = "";
                ResponseBody errBody = response.errorBody();
                if (null != errBody) {
                    errMsg = errBody.string();
                }
                AlertDialog dialog = fragment.dialogRef.get();
                if (null != dialog) {
                    dialog.dismiss();
                    PreferencesActivity activity = fragment.activityRef.get();
                    if (null != activity) {
                        activity.showDialog(fragment.getString(R.string.preference_timetable_title),
                                fragment.getString(R.string.timetable_version_dialog_unable_to_check, errMsg), true);
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                // A failure while reading the error body is handled like a transport failure.
                onFailure(call, e);
            }
        }
    }

    @Override
    public void onFailure(Call<TimetableVersion> call, Throwable t) {
        // Unlike the error paths in onResponse, this keeps the progress dialog open and only
        // replaces its text with the failure message.
        AlertDialog dialog = fragment.dialogRef.get();
        if (null == dialog) return;
        dialog.setMessage(fragment.getString(R.string.timetable_version_dialog_unable_to_check, t.getMessage()));
    }
}

/*
 * Snackbar action that requests read and write external storage permissions through a weakly held
 * activity, using request code 102 to match the result in the activity's permission callback.
 */
package app.chat.ui;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import app.alert.SnackbarBuilder;

import java.lang.ref.WeakReference;

public final class MonitorStoragePermissionRequester implements SnackbarBuilder.ActionCallback {
    public final WeakReference<Activity> activityRef;

    public MonitorStoragePermissionRequester(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public final void onAction() {
        // Once the activity has been collected, the action does nothing.
        if (activityRef.get() != null) {
            ActivityCompat.requestPermissions(activityRef.get(),
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"}, 102);
        }
    }
}

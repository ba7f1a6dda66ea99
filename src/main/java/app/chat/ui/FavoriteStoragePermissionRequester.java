/*
 * Snackbar action callback that, when tapped, asks the host activity for read and write external
 * storage permission under request code 102. The activity is held weakly, so nothing is requested
 * once it has been collected.
 */
package app.chat.ui;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import app.alert.SnackbarBuilder;

import java.lang.ref.WeakReference;

public final class FavoriteStoragePermissionRequester implements SnackbarBuilder.ActionCallback {
    public final WeakReference<Activity> hostActivityRef;

    @Override
    public final void onAction() {
        if (hostActivityRef.get() != null) {
            ActivityCompat.requestPermissions(hostActivityRef.get(),
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 102);
        }
    }

    public FavoriteStoragePermissionRequester(WeakReference<Activity> hostActivityRef) {
        this.hostActivityRef = hostActivityRef;
    }
}

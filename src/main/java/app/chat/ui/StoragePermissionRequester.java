/*
 * Snackbar action that requests storage read and write permissions through a weakly referenced
 * activity, and does nothing once that activity has been collected.
 */
package app.chat.ui;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import app.alert.SnackbarBuilder.ActionCallback;

import java.lang.ref.WeakReference;

public final class StoragePermissionRequester implements ActionCallback {
	public final WeakReference<Activity> activityRef;

	public StoragePermissionRequester(WeakReference<Activity> activity) {
		activityRef = activity;
	}

	@Override
	public final void onAction() {
		if (activityRef.get() != null) {
			String[] permissions = new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			// Request code 102 identifies this request in the activity's
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(activityRef.get(), permissions, 102);
		}
	}
}

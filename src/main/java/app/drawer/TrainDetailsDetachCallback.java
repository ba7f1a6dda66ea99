/*
 * Snackbar action that detaches the listener from the train details activity's location tracker by
 * setting it to null.
 */
package app.drawer;

import com.meldavio.infokrl.view.activity.TrainDetailsActivity;

import app.alert.SnackbarBuilder;

public final class TrainDetailsDetachCallback implements SnackbarBuilder.ActionCallback {
	private final TrainDetailsActivity activity;

	public TrainDetailsDetachCallback(TrainDetailsActivity activity) {
		this.activity = activity;
	}

	@Override public void onAction() {
		activity.locationTracker.locationListener = null;
	}
}

package app.drawer;

import com.meldavio.infokrl.view.activity.TrainDetailsActivity;

import app.alert.SnackbarBuilder;

final class TrainDetailsDetachCallback implements SnackbarBuilder.ActionCallback {
	private final TrainDetailsActivity activity;

	TrainDetailsDetachCallback(TrainDetailsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Clears the tracker's listener reference when the snackbar action runs.
	 */
	@Override public void onAction() {
		activity.locationTracker.listener = null;
	}
}

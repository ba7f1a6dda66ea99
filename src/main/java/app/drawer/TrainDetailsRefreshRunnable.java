/*
 * Runnable wrapper around the train details activity's refreshData, so that a refresh can be
 * posted for later.
 */
package app.drawer;

import com.meldavio.infokrl.view.activity.TrainDetailsActivity;

public final class TrainDetailsRefreshRunnable implements Runnable {
	private final TrainDetailsActivity activity;

	public TrainDetailsRefreshRunnable(TrainDetailsActivity activity) {
		this.activity = activity;
	}

	@Override public void run() {
		activity.refreshData();
	}
}

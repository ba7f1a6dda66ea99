package app.drawer;

import com.meldavio.infokrl.view.activity.PreferencesActivity;

final class ErrorDialogRunnable implements Runnable {
	private final PreferencesActivity activity;
	private final String title;
	private final String message;
	private final boolean cancelable;

	ErrorDialogRunnable(PreferencesActivity activity, final String title, final String message, final boolean cancelable) {
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.cancelable = cancelable;
	}

	@Override public void run() {
		// Any dialog still showing is dismissed first so only one stays on screen.
		if (activity.dialog != null && activity.dialog.isShowing()) {
			activity.dialog.dismiss();
		}

		final d.b.c.k_2.a alertDialogBuilder = new d.b.c.k_2.a(activity);
		alertDialogBuilder.a.d = title;
		alertDialogBuilder.a.f = message;

		if (cancelable) {
			alertDialogBuilder.f(activity.getString(android.R.string.ok), null);
		} else {
			alertDialogBuilder.a.m = false;
		}

		// Kept in activity.dialog so the next call can dismiss it; when not cancelable no OK
		// button is added.
		activity.dialog = alertDialogBuilder.h();
	}
}

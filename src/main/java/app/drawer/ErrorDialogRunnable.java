/*
 * Shows a titled alert on a PreferencesActivity. Any dialog still showing there is replaced first,
 * and the new one is stored in the activity's dialog field so the next run can dismiss it.
 */
package app.drawer;

import androidx.appcompat.app.AlertDialog;

import com.meldavio.infokrl.view.activity.PreferencesActivity;

public final class ErrorDialogRunnable implements Runnable {
	private final PreferencesActivity activity;
	private final String title;
	private final String message;
	private final boolean cancelable;

	public ErrorDialogRunnable(PreferencesActivity activity, final String title, final String message, final boolean cancelable) {
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.cancelable = cancelable;
	}

	@Override public void run() {
		if (activity.dialog != null && activity.dialog.isShowing()) {
			activity.dialog.dismiss();
		}

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);

		// A cancelable alert gets an OK button that only closes it. Otherwise it has no buttons
		// and ignores back presses and outside taps, so it stays until code dismisses it, for
		// example the next run of this runnable.
		if (cancelable) {
			alertDialogBuilder.setPositiveButton(activity.getString(android.R.string.ok), null);
		} else {
			alertDialogBuilder.setCancelable(false);
		}

		activity.dialog = alertDialogBuilder.show();
	}
}

package app.drawer;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

final class PurchaseSuccessRunnable implements Runnable {
	private final PreferencesActivity activity;

	PurchaseSuccessRunnable(PreferencesActivity activity) {
		this.activity = activity;
	}

	/**
	 * Builds its dialog on the activity, so run it on the main thread while the activity is alive;
	 * OK has no listener.
	 */
	@Override public void run() {
		final d.b.c.k_2.a alertDialogBuilder = new d.b.c.k_2.a(activity);
		alertDialogBuilder.a.d = activity.getString(R.string.iap_dialog_title_success);
		alertDialogBuilder.a.f = activity.getString(R.string.iap_dialog_message_success);
		alertDialogBuilder.f(activity.getString(android.R.string.ok), null);
		alertDialogBuilder.h();
	}
}

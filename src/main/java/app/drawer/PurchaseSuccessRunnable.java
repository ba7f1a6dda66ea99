/*
 * Shows a purchase-success alert on a PreferencesActivity, with resource strings and an OK button
 * that only closes it. Unlike ErrorDialogRunnable, it does not store the dialog in the activity's
 * dialog field.
 */
package app.drawer;

import androidx.appcompat.app.AlertDialog;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

public final class PurchaseSuccessRunnable implements Runnable {
	private final PreferencesActivity activity;

	public PurchaseSuccessRunnable(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override public void run() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(activity.getString(R.string.iap_dialog_title_success));
		alertDialogBuilder.setMessage(activity.getString(R.string.iap_dialog_message_success));
		alertDialogBuilder.setPositiveButton(activity.getString(android.R.string.ok), null);
		alertDialogBuilder.show();
	}
}

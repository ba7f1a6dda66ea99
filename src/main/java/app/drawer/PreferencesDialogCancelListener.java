/*
 * Dialog button handler that calls the billing helper's disconnection callback directly when
 * pressed.
 */
package app.drawer;

import android.content.DialogInterface;

import com.meldavio.infokrl.view.activity.PreferencesActivity;

public final class PreferencesDialogCancelListener implements DialogInterface.OnClickListener {
	private final PreferencesActivity activity;

	public PreferencesDialogCancelListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(DialogInterface dialog, int which) {
		activity.billingHelper.onBillingServiceDisconnected();
	}
}

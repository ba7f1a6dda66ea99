/*
 * Shows the settings screen by placing a SettingsFragment over the content area, and reacts to
 * callbacks from a BillingManager connected in onCreate and disconnected in onDestroy. Errors and
 * the SKU query open dialogs through ErrorDialogRunnable, purchase results store premium status
 * and token in default SharedPreferences, and the connection callback clears premium and asks a
 * yes/no question whose yes answer goes to PreferencesDialogCancelListener.
 */
package com.meldavio.infokrl.view.activity;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.meldavio.infokrl.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingManager;
import app.drawer.ErrorDialogRunnable;
import app.drawer.PreferencesDialogCancelListener;
import app.drawer.PurchaseSuccessRunnable;
import app.chat.ui.SettingsFragment;

public class PreferencesActivity extends AppCompatActivity implements BillingManager.PurchaseListener, BillingManager.SetupListener {

	public BillingManager billingHelper;
	/**
	 * Set true when billing setup finishes and false when the billing service disconnects.
	 */
	public boolean purchasing = false;
	/**
	 * Holds the dialog opened in onBillingConnected so onBillingDisconnected can dismiss it.
	 */
	public AlertDialog dialog;

	@Override
	public void onServiceDisconnected() {
		purchasing = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsFragment preferenceFragment = new SettingsFragment();
		billingHelper = new BillingManager(this);
		billingHelper.connect();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(android.R.id.content, preferenceFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		billingHelper.disconnect();
	}

	@Override
	public void onDeviceSetupError(String result) {
		showDialog(getString(R.string.iap_dialog_title_error), result, true);
	}

	public void showDialog(String title, String message, boolean isCancelable) {
		// runOnUiThread runs the dialog at once when called on the UI thread and otherwise queues
		// it there.
		runOnUiThread(new ErrorDialogRunnable(this, title, message, isCancelable));
	}

	@Override
	public void onSkuQueryStarted() {
		// Not cancelable, unlike the error dialogs.
		showDialog(getString(R.string.iap_dialog_title_confirm), getString(R.string.iap_dialog_title_confirm), false);
	}

	@Override
	public void onBillingConnected() {
		// Premium is reset to false with no token before the dialog appears, whatever the user
		// then answers.
		savePremiumState(false, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.iap_dialog_title_success));
		builder.setMessage(getString(R.string.iap_dialog_message_consume_success));
		builder.setPositiveButton(getString(android.R.string.yes), new PreferencesDialogCancelListener(this));
		builder.setNegativeButton(getString(android.R.string.no), null);

		dialog = builder.show();
	}

	@Override
	public void onBillingDisconnected() {
		Dialog shownDialog = dialog;
		// Guards against dismissing when no dialog was ever shown or it is already closed.
		if (shownDialog != null && shownDialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onPurchaseError(String result) {
		showDialog(getString(R.string.iap_dialog_title_error), result, true);
	}

	@Override
	public void onSetupFinished() {
		purchasing = true;
	}

	@Override
	public void onPurchasesResult(boolean isSubscribed, String purchaseToken) {
		if (purchaseToken != null && !purchaseToken.isEmpty()) {
			// The success runnable runs only for a subscription, but any non-empty token saves
			// premium.
			if (isSubscribed) {
				runOnUiThread(new PurchaseSuccessRunnable(this));
			}
			savePremiumState(true, purchaseToken);
		} else {
			savePremiumState(false, null);
		}
	}

	/**
	 * Unlike MainActivity.savePurchaseState, this leaves DISPLAY_ADS untouched; a null token
	 * removes PURCHASE_TOKEN.
	 */
	public final void savePremiumState(boolean isPremium, String purchaseToken) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IS_PREMIUM", isPremium);
		editor.putString("PURCHASE_TOKEN", purchaseToken);
		editor.apply();
	}

}

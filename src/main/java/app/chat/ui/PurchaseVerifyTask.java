/*
 * Consumes the stored purchase. It reads the token saved under PURCHASE_TOKEN in the fragment's
 * preferences and builds consume parameters from it. It then passes them to the billing client,
 * and a ConsumeResponseHandler tied to the same BillingManager receives the result.
 */
package app.chat.ui;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;

import app.billing.BillingManager;
import app.billing.ConsumeResponseHandler;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

public final class PurchaseVerifyTask implements Runnable {
    public final SettingsFragment fragment;

    public PurchaseVerifyTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        PreferencesActivity activity = fragment.activityRef.get();
        // Once the activity is no longer reachable, the task does nothing.
        if (null != activity) {
            BillingManager billingHelper = activity.billingHelper;
            String purchaseToken = fragment.prefs.getString("PURCHASE_TOKEN", null);
            // A missing token breaks a precondition, so run throws instead of sending a consume
            // request without one.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            BillingClient billingClient = billingHelper.billingClient;
            ConsumeResponseHandler listener = new ConsumeResponseHandler(billingHelper);
            // not connected: the client reports the failure to the listener right away
            billingClient.consumeAsync(consumeParams, listener);
        }
    }
}

package app.chat.ui;

import app.billing.BillingManager;
import app.billing.ConsumeResponseHandler;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

/**
 * Consumes the stored purchase; the outcome always reaches ConsumeResponseHandler with the same
 * token.
 */
public final class PurchaseVerifyTask implements Runnable {
    public final SettingsFragment fragment;

    public PurchaseVerifyTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        PreferencesActivity activity = fragment.activityRef.get();
        if (null != activity) {
            BillingManager billingHelper = activity.billingHelper;
            String purchaseToken = fragment.prefs.getString("PURCHASE_TOKEN", null);
            // A missing token is a programming error and throws on the thread running this task.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            e.a.a.a.g_2 consumeParams = new e.a.a.a.g_2();
            consumeParams.a = purchaseToken;
            e.a.a.a.b billingClient = billingHelper.billingClient;
            ConsumeResponseHandler listener = new ConsumeResponseHandler(billingHelper);
            e.a.a.a.c_2 client = (e.a.a.a.c_2) billingClient;
            // not connected: report the failure right away
            if (!client.a()) {
                listener.a(e.a.a.a.p.l, consumeParams.a);
            } else if (client.d(new e.a.a.a.v(client, consumeParams, listener), 30000L,
                    new e.a.a.a.w(listener, consumeParams)) == null) {
                listener.a(client.c(), consumeParams.a);
            }
        }
    }
}

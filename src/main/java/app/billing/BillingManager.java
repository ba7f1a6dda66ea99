/*
 * Wraps a Play Billing client for one in-app product with the fixed SKU "premium" and reports to
 * listeners that the owning activity may implement. connect builds the client and picks up
 * PurchaseListener and SetupListener from the activity. A successful setup is forwarded as
 * onSetupFinished, and queryPurchases and querySkuDetails can then run on the client.
 * Unacknowledged purchases found by queryPurchases are sent to acknowledgePurchase.
 * logPurchaseEvent sends a Firebase "purchase" event built from the stored skuDetails. The
 * activity, listeners and analytics are held weakly, so each use checks that the referent still
 * exists.
 */
package app.billing;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingManager implements BillingClientStateListener {
    public final WeakReference<Activity> activityRef;

    public final WeakReference<FirebaseAnalytics> analyticsRef;
    /**
     * Nothing in this class assigns it; logPurchaseEvent does nothing while it is null.
     */
    public SkuDetails skuDetails;

    public BillingClient billingClient;
    public WeakReference<PurchaseListener> purchaseListenerRef;
    public WeakReference<SetupListener> setupListenerRef;

    public BillingManager(Activity ctx) {
        activityRef = new WeakReference<>(ctx);

        analyticsRef = new WeakReference<>(FirebaseAnalytics.getInstance(ctx));
    }

    // Connect to the service
    public void connect() {

        Activity activity = activityRef.get();
        if (activity == null) return;

        // The listeners come only from the activity itself, and each is attached only when the
        // activity implements that interface.
        if (activity instanceof PurchaseListener) {
            purchaseListenerRef = new WeakReference<>((PurchaseListener) activity);
        }

        if (activity instanceof SetupListener) {
            setupListenerRef = new WeakReference<>((SetupListener) activity);
        }

        PurchaseAcknowledger acknowledger = new PurchaseAcknowledger(this);
        // Purchase updates from the client go to the PurchaseAcknowledger built on this manager,
        // while connection state comes back to this object through startConnection.
        BillingClient client = BillingClient.newBuilder(activity).setListener(acknowledger).enablePendingPurchases().build();
        billingClient = client;

        // Setup results always go through onBillingSetupFinished, which acts only on result code 0.
        client.startConnection(this);
    }

    // Check for existing purchases
    public void queryPurchases() {
        // connect() must have run first, because billingClient is used without a null check.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        // Code 0 is the library's OK response. Any other code reports (false, null) below, but
        // only when a purchase listener is attached.
        if (result.getResponseCode() == 0) {
            List<Purchase> purchases = result.getPurchasesList();

            // Without a purchase listener it returns before the loop, so no purchase is
            // acknowledged on this path.
            if (!hasPurchaseListener()) {
                return;
            }

            if (purchases.isEmpty()) {
                PurchaseListener purchaseListener = purchaseListenerRef.get();
                if (purchaseListener != null) {
                    purchaseListener.onPurchasesResult(false, null);
                }
            }

            for (Purchase purchase : purchases) {
                // Pending purchases are skipped.
                int i = (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) ? 1 : 2;

                if (i == 2) {
                    continue;
                }

                // Unacknowledged purchases are acknowledged and the scan continues. The first
                // purchase already acknowledged ends the scan and reports its purchase token.
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase);
                } else {
                    PurchaseListener purchaseListener = purchaseListenerRef.get();
                    if (purchaseListener != null) {
                        purchaseListener.onPurchasesResult(false, purchase.getPurchaseToken());
                    }
                    return;
                }
            }

            // Reached when no acknowledged purchase was found. For example, with one pending and
            // one unacknowledged purchase, the second is sent for acknowledgment, and (false,
            // null) is reported here before that asynchronous result arrives.
            PurchaseListener purchaseListener = purchaseListenerRef.get();
            if (purchaseListener != null) {
                purchaseListener.onPurchasesResult(false, null);
            }

        } else if (hasPurchaseListener()) {
            PurchaseListener purchaseListener = purchaseListenerRef.get();
            if (purchaseListener != null) {
                purchaseListener.onPurchasesResult(false, null);
            }
        }
    }

    public void disconnect() {

        Activity activity = activityRef.get();
        if (activity == null) return;

        // End the billing client connection; the client counts as closed afterwards and a later
        // connect builds a new one.
        billingClient.endConnection();

        // With the references cleared, hasPurchaseListener is false, so later queries report
        // nothing, and a disconnect notice is not forwarded.
        setupListenerRef = null;
        purchaseListenerRef = null;
    }

    public final boolean hasPurchaseListener() {
        return purchaseListenerRef != null;
    }

    @Override
    public void onBillingSetupFinished(BillingResult responseCode) {
        // Make sure setup was successful
        if (responseCode.getResponseCode() != 0) {
            // Failed setups are dropped silently, and no listener hears about them.
            return;
        }

        if (setupListenerRef == null) {
            return;
        }

        SetupListener setupListener = setupListenerRef.get();
        if (setupListener != null) {
            setupListener.onSetupFinished();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        if (setupListenerRef == null) {
            return;
        }

        SetupListener setupListener = setupListenerRef.get();
        if (setupListener != null) {
            setupListener.onServiceDisconnected();
        }
    }

    public void querySkuDetails() {
        String sku = "premium";
        // Queries a mutable list holding the single fixed SKU.
        List<String> skuList = new ArrayList<>(Collections.singletonList(sku));

        // Notify the UI that a query is starting
        PurchaseListener purchaseListener = null;
        if (hasPurchaseListener()) {
            purchaseListener = purchaseListenerRef.get();
        }
        if (purchaseListener != null) {
            purchaseListener.onSkuQueryStarted();
        }

        // The handler receives the same listener, which is null when none is attached or the
        // activity has been collected.
        SkuDetailsHandler handler = new SkuDetailsHandler(this, purchaseListener);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, handler);
    }

    public final void acknowledgePurchase(Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        // Acknowledgment is keyed by the purchase token, and its result arrives asynchronously at
        // the handler built for this purchase.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        PurchaseResultHandler resultHandler = new PurchaseResultHandler(this, purchase);
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, resultHandler);
    }

    public final void logPurchaseEvent(boolean purchased, String failMessage) {
        if (skuDetails == null) return;

        FirebaseAnalytics analytics = analyticsRef.get();
        if (analytics != null) {
            Bundle params = new Bundle();
            params.putString("currency", skuDetails.getPriceCurrencyCode());
            params.putString("value", skuDetails.getPrice());
            params.putString("item_name", skuDetails.getDescription());
            params.putString("item_id", skuDetails.getSku());
            // Quantity is always 1. The failure message may be null, as on a successful purchase.
            params.putLong("quantity", 1L);
            params.putString("failure_message", failMessage);
            params.putBoolean("success", purchased);

            analytics.logEvent("purchase", params);
        }
    }

    public interface SetupListener {
        void onSetupFinished();

        void onServiceDisconnected();
    }

    public interface PurchaseListener {
        /**
         * queryPurchases passes a purchase token in the second argument, or null when it found
         * none.
         */
        void onPurchasesResult(boolean success, String productId);

        void onSkuQueryStarted();

        void onBillingDisconnected();

        void onDeviceSetupError(String message);

        void onBillingConnected();

        void onPurchaseError(String message);

    }
}

// Stand-in for Google Play Billing Library 3.0 (com.android.billingclient:billing): BillingClient.
// No Play Store here: the client connects at once and answers unpaid. It owns no purchases unless
// a test's own call (setPurchasesForTest / completePurchaseFlowForTest) gives it one; the store is
// kept per application, so each app start (each test) begins unpaid; a purchase
// flow it launches never completes by itself.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * No service is bound, unlike the library: the state becomes CONNECTED at once and
 * onBillingServiceDisconnected is never called.
 */
public abstract class BillingClient {

    /**
     * Only five of the library's response codes are defined here; the library also has others,
     * such as USER_CANCELED and ITEM_UNAVAILABLE.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * The library's SkuType also has SUBS, which this stub lacks.
     */
    public @interface SkuType {
        String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new StandInClient(store(context), listener);
        }
    }

    // ---- the store: per application (one per app start, so one per test run) ----

    static final class Store {
        final List<Purchase> owned = new ArrayList<>();
        StandInClient lastFlowClient;
    }

    private static final Map<Context, Store> stores = new WeakHashMap<>();

    static synchronized Store store(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Store store = stores.get(app);
        if (store == null) {
            store = new Store();
            stores.put(app, store);
        }
        return store;
    }

    // ---- test hooks: the only way this stand-in ever owns a purchase ----

    /** Test hook: the store of this app owns exactly these (in-app) purchases from now on. */
    public static synchronized void setPurchasesForTest(Context context, List<Purchase> purchases) {
        Store store = store(context);
        store.owned.clear();
        if (purchases != null) store.owned.addAll(purchases);
    }

    /** Test hook: the purchases the store of this app owns now (after acknowledge / consume). */
    public static synchronized List<Purchase> getPurchasesForTest(Context context) {
        return new ArrayList<>(store(context).owned);
    }

    /**
     * Test hook: ends the purchase flow last launched in this app as the Play Store would, with
     * this result; a purchase passed here with OK is owned by the store from then on.
     */
    public static void completePurchaseFlowForTest(Context context, BillingResult result, List<Purchase> purchases) {
        StandInClient client;
        synchronized (BillingClient.class) {
            Store store = store(context);
            client = store.lastFlowClient;
            store.lastFlowClient = null;
            if (client == null) throw new IllegalStateException("No purchase flow was launched");
            if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                store.owned.addAll(purchases);
            }
        }
        client.listener.onPurchasesUpdated(result, purchases);
    }

    static final class StandInClient extends BillingClient {
        private static final int DISCONNECTED = 0, CONNECTED = 2, CLOSED = 3;

        final Store store;
        final PurchasesUpdatedListener listener;
        private final Handler main = new Handler(Looper.getMainLooper());
        private int state = DISCONNECTED;

        StandInClient(Store store, PurchasesUpdatedListener listener) {
            this.store = store;
            this.listener = listener;
        }

        private static BillingResult result(int code, String message) {
            return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
        }

        private static BillingResult disconnected() {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }

        @Override
        public boolean isReady() {
            return state == CONNECTED;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            if (state == CONNECTED) {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
                return;
            }
            if (state == CLOSED) {
                stateListener.onBillingSetupFinished(disconnected());
                return;
            }
            state = CONNECTED;
            main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
        }

        @Override
        public void endConnection() {
            state = CLOSED;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            if (!isReady()) return new Purchase.PurchasesResult(disconnected(), null);
            if (skuType == null || skuType.isEmpty()) {
                return new Purchase.PurchasesResult(result(BillingResponseCode.DEVELOPER_ERROR, "Please provide a valid SKU type."), null);
            }
            List<Purchase> list = new ArrayList<>();
            synchronized (BillingClient.class) {
                if (SkuType.INAPP.equals(skuType)) list.addAll(store.owned);
            }
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
            if (!isReady()) {
                main.post(() -> responseListener.onSkuDetailsResponse(disconnected(), null));
                return;
            }
            // The store's catalogue lists every SKU asked for, of the type asked for.
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                try {
                    // Unlike the library, which returns only products set up for the app with
                    // their real prices, each entry here is built from the SKU itself with a price
                    // of 0.
                    details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + params.getSkuType()
                            + "\",\"title\":\"" + sku + "\",\"description\":\"" + sku + "\",\"price\":\"Rp 0\""
                            + ",\"price_amount_micros\":0,\"price_currency_code\":\"IDR\"}"));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            BillingResult r;
            if (!isReady()) {
                r = disconnected();
            } else {
                String sku = params.getSkuDetails().getSku();
                boolean owned = false;
                synchronized (BillingClient.class) {
                    for (Purchase p : store.owned) owned |= sku.equals(p.getSku());
                    if (!owned) store.lastFlowClient = this;
                }
                // The flow now waits for the user in the Play Store, which never answers here.
                if (!owned) return result(BillingResponseCode.OK, "");
                r = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
            listener.onPurchasesUpdated(r, null);
            return r;
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
            BillingResult r;
            if (!isReady()) {
                r = disconnected();
            } else if (params.getPurchaseToken() == null || params.getPurchaseToken().isEmpty()) {
                r = result(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token.");
            } else {
                r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
                synchronized (BillingClient.class) {
                    for (int i = 0; i < store.owned.size(); i++) {
                        Purchase p = store.owned.get(i);
                        if (!params.getPurchaseToken().equals(p.getPurchaseToken())) continue;
                        if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            r = result(BillingResponseCode.DEVELOPER_ERROR, "Purchase is not in the purchased state.");
                        } else {
                            store.owned.set(i, p.acknowledged());
                            r = result(BillingResponseCode.OK, "");
                        }
                    }
                }
            }
            BillingResult answer = r;
            main.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
            String token = params.getPurchaseToken();
            BillingResult r;
            if (!isReady()) {
                r = disconnected();
            } else {
                r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
                synchronized (BillingClient.class) {
                    for (int i = 0; i < store.owned.size(); i++) {
                        if (store.owned.get(i).getPurchaseToken().equals(token)) {
                            store.owned.remove(i);
                            r = result(BillingResponseCode.OK, "");
                            break;
                        }
                    }
                }
            }
            BillingResult answer = r;
            main.post(() -> responseListener.onConsumeResponse(answer, token));
        }
    }
}

package app.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import e.a.a.a.a0;
import e.a.a.a.c_2;
import e.a.a.a.d_2;
import e.a.a.a.r;
import e.a.a.a.s;
import e.a.a.a.t;
import e.a.a.a.u;
import e.a.a.a.z;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps one billing client for one activity. The activity and analytics are held weakly. Listeners
 * are picked up only if the activity implements the listener interfaces.
 */
public class BillingManager implements d_2 {
    public final WeakReference<Activity> activityRef;

    public final WeakReference<FirebaseAnalytics> analyticsRef;
    public SkuDetails skuDetails;

    public e.a.a.a.b billingClient;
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

        if (activity instanceof PurchaseListener) {
            purchaseListenerRef = new WeakReference<>((PurchaseListener) activity);
        }

        if (activity instanceof SetupListener) {
            setupListenerRef = new WeakReference<>((SetupListener) activity);
        }

        // Every call builds a new client and replaces billingClient.
        PurchaseAcknowledger acknowledger = new PurchaseAcknowledger(this);
        c_2 client = new c_2(null, activity, acknowledger);
        billingClient = client;

        // Setup results always go through f, which acts only on result code 0. Because of that,
        // the connecting and closed branches below never reach the setup listener.
        if (client.a()) {
            e.c.b.b.h.l.a.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            f(e.a.a.a.p.k);
        } else {
            // 1 = connecting, 3 = closed
            int connectionState = client.a_4;
            if (connectionState == 1) {
                e.c.b.b.h.l.a.b("BillingClient",
                        "Client is already in the process of connecting to billing service.");
                f(e.a.a.a.p.d);
            } else if (connectionState == 3) {
                e.c.b.b.h.l.a.b("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                f(e.a.a.a.p.l);
            } else {
                // The state is set to connecting before binding. It is reset to 0 below if binding
                // never starts, so a later connect can try again.
                client.a_4 = 1;
                t broadcastManager = client.d;
                s receiver = broadcastManager.b;
                Context context = broadcastManager.a_4;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The flag keeps the purchases-updated receiver from being registered twice.
                if (!receiver.b) {
                    context.registerReceiver(receiver.c.b, filter);
                    receiver.b = true;
                }
                e.c.b.b.h.l.a.a("BillingClient", "Starting in-app billing setup.");
                client.h = new e.a.a.a.o(client, this);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first resolved service is used, and only if it belongs to
                // com.android.vending.
                List<ResolveInfo> services = client.f.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            Intent bindIntent = new Intent(intent);
                            bindIntent.setComponent(component);
                            bindIntent.putExtra("playBillingLibraryVersion", client.b);
                            // After a successful bind this method returns without reporting
                            // anything. The setup result comes later.
                            if (client.f.bindService(bindIntent, client.h, 1)) {
                                e.c.b.b.h.l.a.a("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            e.c.b.b.h.l.a.b("BillingClient", "Connection to Billing service is blocked.");
                        } else {
                            e.c.b.b.h.l.a.b("BillingClient", "The device doesn't have valid Play Store.");
                        }
                    }
                }
                client.a_4 = 0;
                e.c.b.b.h.l.a.a("BillingClient", "Billing service unavailable on device.");
                f(e.a.a.a.p.c);
            }
        }
    }

    // Check for existing purchases
    public void queryPurchases() {
        // connect() must have run first, because billingClient is cast and used without a null
        // check.
        c_2 client = (c_2) billingClient;
        Purchase.a result;
        if (!client.a()) {
            result = new Purchase.a(e.a.a.a.p.l, null);
        } else if (TextUtils.isEmpty("inapp")) {
            e.c.b.b.h.l.a.b("BillingClient", "Please provide a valid SKU type.");
            result = new Purchase.a(e.a.a.a.p.f, null);
        } else {
            // The query waits at most 5000 ms. A timeout or cancellation maps to one error result
            // and any other failure to another, and both end as (false, null) below.
            Future future = client.d(new e.a.a.a.i_2(client, "inapp"), 5000L, null);
            try {
                result = (Purchase.a) future.get(5000L, TimeUnit.MILLISECONDS);
            } catch (TimeoutException | CancellationException ex) {
                result = new Purchase.a(e.a.a.a.p.m, null);
            } catch (Exception ex) {
                result = new Purchase.a(e.a.a.a.p.j, null);
            }
        }

        if (result.b.a == 0) {
            List<Purchase> purchases = result.a;

            // Without a purchase listener the method returns early, so no acknowledgement is sent
            // either.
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
                // Purchases with purchaseState 4 are skipped. A missing purchaseState defaults to
                // 1 and the purchase is processed.
                int i = (purchase.c.optInt("purchaseState", 1) != 4) ? 1 : 2;

                if (i == 2) {
                    continue;
                }

                // Unacknowledged purchases are acknowledged and the scan continues. The first
                // purchase already acknowledged ends the scan and reports its purchase.a(). A
                // missing flag counts as acknowledged.
                if (!purchase.c.optBoolean("acknowledged", true)) {
                    acknowledgePurchase(purchase);
                } else {
                    PurchaseListener purchaseListener = purchaseListenerRef.get();
                    if (purchaseListener != null) {
                        purchaseListener.onPurchasesResult(false, purchase.a());
                    }
                    return;
                }
            }

            // This is reached only when no acknowledged purchase was found.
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

        // If the activity has been collected, nothing is ended and the listeners stay set.
        Activity activity = activityRef.get();
        if (activity == null) return;

        // End the billing client connection
        c_2 client = (c_2) billingClient;
        try {
            client.d.a();
            e.a.a.a.o connection = client.h;
            if (connection != null) {
                synchronized (connection.c) {
                    connection.e_4 = null;
                    connection.d = true;
                }
            }
            if (client.h != null && client.g != null) {
                e.c.b.b.h.l.a.a("BillingClient", "Unbinding from service.");
                client.f.unbindService(client.h);
                client.h = null;
            }
            client.g = null;
            ExecutorService executor = client.r;
            if (executor != null) {
                executor.shutdownNow();
                client.r = null;
            }
        } catch (Exception ex) {
            String message = String.valueOf(ex);
            e.c.b.b.h.l.a.b("BillingClient", "There was an exception while ending connection: " + message);
        } finally {
            // State 3 is set in finally, so the client counts as closed even if teardown threw. A
            // later connect builds a new client.
            client.a_4 = 3;
        }

        setupListenerRef = null;
        purchaseListenerRef = null;
    }

    public final boolean hasPurchaseListener() {
        return purchaseListenerRef != null;
    }

    @Override
    public void f(e.a.a.a.f_2 responseCode) {
        // Make sure setup was successful
        if (responseCode.a != 0) {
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

    public void querySkuDetails() {
        // The query always covers the single "premium" item of type inapp.
        String sku = "premium";
        List<String> skuList = new ArrayList<>(Collections.singletonList(sku));

        // Notify the UI that a query is starting
        PurchaseListener purchaseListener = null;
        if (hasPurchaseListener()) {
            purchaseListener = purchaseListenerRef.get();
        }
        if (purchaseListener != null) {
            purchaseListener.onSkuQueryStarted();
        }

        SkuDetailsHandler handler = new SkuDetailsHandler(this, purchaseListener);
        c_2 client = (c_2) billingClient;
        if (!client.a()) {
            handler.a(e.a.a.a.p.l, null);
        } else if (TextUtils.isEmpty("inapp")) {
            e.c.b.b.h.l.a.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
            handler.a(e.a.a.a.p.f, null);
        } else {
            ArrayList<r> skuParams = new ArrayList<>();
            for (String skuId : skuList) {
                if (TextUtils.isEmpty(skuId)) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                skuParams.add(new r(skuId));
            }
            // The query waits up to 30000 ms. If d returns null, the handler receives client.c()
            // instead.
            if (client.d(new e.a.a.a.k_2(client, "inapp", skuParams, handler), 30000L, new u(handler)) == null) {
                handler.a(client.c(), null);
            }
        }
    }

    public final void acknowledgePurchase(Purchase purchase) {
        String purchaseToken = purchase.a();
        // A purchase without a token raises IllegalArgumentException before any client call is
        // made.
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }

        e.a.a.a.a acknowledgePurchaseParams = new e.a.a.a.a();
        acknowledgePurchaseParams.a = purchaseToken;
        PurchaseResultHandler resultHandler = new PurchaseResultHandler(this, purchase);
        c_2 client = (c_2) billingClient;
        if (!client.a()) {
            resultHandler.a(e.a.a.a.p.l);
        } else if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
            e.c.b.b.h.l.a.b("BillingClient", "Please provide a valid purchase token.");
            resultHandler.a(e.a.a.a.p.i);
        } else if (!client.m) {
            resultHandler.a(e.a.a.a.p.b);
        } else if (client.d(new z(client, acknowledgePurchaseParams, resultHandler), 30000L,
                new a0(resultHandler)) == null) {
            resultHandler.a(client.c());
        }
    }

    public final void logPurchaseEvent(boolean purchased, String failMessage) {
        // Without loaded SKU details nothing is logged.
        if (skuDetails == null) return;

        FirebaseAnalytics analytics = analyticsRef.get();
        if (analytics != null) {
            Bundle params = new Bundle();
            params.putString("currency", skuDetails.b.optString("price_currency_code"));
            params.putString("value", skuDetails.b.optString("price"));
            params.putString("item_name", skuDetails.b.optString("description"));
            params.putString("item_id", skuDetails.a());
            // Quantity is always logged as 1.
            params.putLong("quantity", 1L);
            params.putString("failure_message", failMessage);
            params.putBoolean("success", purchased);

            analytics.a("purchase", params);
        }
    }

    public interface SetupListener {
        void onSetupFinished();

        void onServiceDisconnected();
    }

    public interface PurchaseListener {
        void onPurchasesResult(boolean success, String productId);

        void onSkuQueryStarted();

        void onSkuDetailsLoaded();

        void onSkuDetailsError(String message);

        void onPurchaseCompleted();

        void onPurchaseError(String message);

    }
}

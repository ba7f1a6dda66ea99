package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import e.a.a.a.c_2;
import e.a.a.a.g0;
import e.a.a.a.h0;
import e.a.a.a.p;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Purchase flow, implements Runnable interface.
 * Started by SkuDetailsHandler once the SKU details are received.
 */
final class PurchaseFlow implements Runnable
{
    /**
     * Meant to run on the UI thread, where SkuDetailsHandler posts it with runOnUiThread; run()
     * blocks for up to 5000 ms waiting on the buy intent.
     */
    PurchaseFlow(BillingManager controller, final Activity activity)
    {
        this.controller = controller;
        this.activity = activity;
    }
    
    // Implements Runnable interface
    public final void run()
    {
        // Launch purchase flow
        final BillingManager controller = this.controller;
        final Activity activity = this.activity;

        // Validate parameters
        if (activity == null)
        {
            // Thrown rather than reported, so no listener hears about a null activity.
            throw new IllegalArgumentException("Activity must be not null");
        }
    
        // Read when run() executes, not when posted; a newer SkuDetails result may have replaced
        // or cleared it in between.
        final SkuDetails skuDetails = controller.skuDetails;
        e.a.a.a.e_2 params;

        // Create BillingFlowParams
        {
            final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
            // The list holds exactly this one entry, so a cleared (null) skuDetails fails the null
            // check below with IllegalArgumentException.
            skuDetailsList.add(skuDetails);
            
            if (skuDetailsList.isEmpty()) throw new IllegalArgumentException("SkuDetails must be provided.");
            
            for (SkuDetails details: skuDetailsList)
            {
                if (details == null) throw new IllegalArgumentException("SKU cannot be null.");
            }

            if ( skuDetailsList.size() > 1 )
            {
                final SkuDetails skuDetailsParams = skuDetailsList.get(0);
                final String skuType = skuDetailsParams.b();
                
                for (SkuDetails details: skuDetailsList)
                {
                    if (!skuType.equals(details.b())) throw new IllegalArgumentException("SKUs should have the same type.");
                }

                final String packageName = skuDetailsParams.c();
                
                for (SkuDetails details: skuDetailsList)
                {
                    if (!packageName.equals(details.c())) throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }

            params = new e.a.a.a.e_2();
            // A non-empty c() alone sets params.a, which later counts as an extra parameter and so
            // requires billingClient.l.
            params.a = !skuDetails.c().isEmpty();
            // Every other option is fixed: no account, profile, old SKU or token, proration 0, no
            // VR flag.
            params.b = null;
            params.e = null;
            params.c = null;
            params.d = null;
            params.f = 0;
            params.g = skuDetailsList;
            params.h = false;
        }   // end of create BillingFlowParams
        
        // Launch the billing flow
        {
            c_2 billingClient = (c_2)(controller.billingClient);
            e.a.a.a.f_2 result;
            
            // Every path out of this block assigns result. Each failure path also passes it to the
            // purchases listener first; the started-activity path does not.
            result:
            {
                // When a() is false nothing is sent and p.l is reported at once.
                if ( !billingClient.a() )
                {
                    result = p.l;
                    
                    // Notify the purchases listener
                    billingClient.d.b.a_4.a(result, null);
                    break result;
                }

                // Local copy of params.g; its first entry drives the type, the package and the
                // task built below.
                final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                skuDetailsList.addAll(params.g);
                final SkuDetails skuDetails_ = (SkuDetails)skuDetailsList.get(0); // first item of the local copy
                final String skuType = skuDetails_.b();
                {
                    // A "subs" item with billingClient.i false stops here with p.n, before any
                    // Bundle is built.
                    if ( skuType.equals("subs") && !billingClient.i )
                    {
                        e.c.b.b.h.l.a.b("BillingClient", "Current client doesn't support subscriptions.");

                        result = p.n;
                        
                        // Notify the purchases listener
                        billingClient.d.b.a_4.a(result, null);
                        break result;
                    }

                    final String oldSkuForUpdate = params.c;
                    if ( (oldSkuForUpdate != null) && !billingClient.j )
                    {
                        e.c.b.b.h.l.a.b("BillingClient", "Current client doesn't support subscriptions update.");

                        result = p.o;
                        
                        // Notify the purchases listener
                        billingClient.d.b.a_4.a(result, null);
                        break result;
                    }

                    // Set when the VR flag, an account id, a profile id, a non-zero proration or
                    // params.a is present; any of them needs billingClient.l.
                    boolean satisfyExtraParam = false;
                    
                    {
                        final boolean isVrPurchaseFlow = params.h;
                        final String accountId = params.b;
                        final String profileId = params.e;
                        final int prorationMode = params.f;

                        if ( isVrPurchaseFlow
                            || (accountId != null) || (profileId != null)
                            || (prorationMode != 0) || params.a )
                        {
                            satisfyExtraParam = true;
                        }
                    }
                    
                    if (satisfyExtraParam && !billingClient.l)
                    {
                        e.c.b.b.h.l.a.b("BillingClient", "Current client doesn't support extra params for buy intent.");

                        result = p.g;
                        
                        // Notify the purchases listener
                        billingClient.d.b.a_4.a(result, null);
                        break result;
                    }

                    // More than one SKU also needs billingClient.o.
                    if ( (skuDetailsList.size() > 1) && !billingClient.o )
                    {
                        e.c.b.b.h.l.a.b("BillingClient", "Current client doesn't support multi-item purchases.");

                        result = p.p;
                        
                        // Notify the purchases listener
                        billingClient.d.b.a_4.a(result, null);
                        break result;
                    }

                    String s = "";
                    
                    // Message for Logcat
                    {
                        // Joins the SKU strings with ", " for the logs, e.g. two items give "A,
                        // B"; the builder sizes are only capacity hints.
                        for (int i = 0; i < skuDetailsList.size(); ++i)
                        {
                            s = String.valueOf(s);
                            StringBuilder stringBuilder = new StringBuilder(s.length() + 17 + String.valueOf((Object)skuDetailsList.get(i)).length());
                            stringBuilder.append(s);
                            stringBuilder.append((Object)skuDetailsList.get(i));
                            s = stringBuilder.toString();
                            
                            if (i < skuDetailsList.size() - 1)
                            {
                                String sNext = String.valueOf(s);
                                s = sNext.concat(", ");
                            }
                        }
                    }

                    e.c.b.b.h.l.a.a("BillingClient", new StringBuilder(String.valueOf(s).length() + 41 + String.valueOf(skuType).length()).append("Constructing buy intent for ").append(s).append(", item type: ").append(skuType).toString());
                    
                    final Future<Bundle> future;
                    
                    // With billingClient.l the request goes through an extras Bundle and g0.
                    // Without it, h0 handles an old-SKU update and h_2 everything else, and none
                    // of the extras apply.
                    if (billingClient.l)
                    {
                        final boolean areSubscriptionsSupported = billingClient.m;
                        final boolean enablePendingPurchases = billingClient.q;
                        final String extraParams = billingClient.b;

                        Bundle extraParams_;
                        
                        {
                            extraParams_ = new Bundle();
                            
                            // Always present; every key after it is added only when its value is
                            // non-empty, non-zero or true.
                            extraParams_.putString("playBillingLibraryVersion", extraParams);

                            final int prorationMode = params.f;
                            
                            if (prorationMode != 0)
                            {
                                extraParams_.putInt("prorationMode", prorationMode);
                            }

                            final String accountId = params.b;
                            
                            if (!TextUtils.isEmpty(accountId))
                            {
                                extraParams_.putString("accountId", accountId);
                            }

                            final String profileId = params.e;
                            
                            if (!TextUtils.isEmpty(profileId))
                            {
                                extraParams_.putString("obfuscatedProfileId", profileId);
                            }

                            final boolean isVrPurchaseFlow = params.h;
                            
                            if (isVrPurchaseFlow)
                            {
                                extraParams_.putBoolean("vr", true);
                            }

                            if (!TextUtils.isEmpty(oldSkuForUpdate))
                            {
                                extraParams_.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[] { oldSkuForUpdate })));
                            }

                            final String oldSkuPurchaseToken = params.d;
                            
                            if (!TextUtils.isEmpty(oldSkuPurchaseToken))
                            {
                                extraParams_.putString("oldSkuPurchaseToken", oldSkuPurchaseToken);
                            }

                            final String oldSkuPurchaseId = null;
                            
                            if (!TextUtils.isEmpty(oldSkuPurchaseId))
                            {
                                extraParams_.putString("oldSkuPurchaseId", oldSkuPurchaseId);
                            }

                            final String paymentsSessionData = null;
                            
                            if (!TextUtils.isEmpty(paymentsSessionData))
                            {
                                extraParams_.putString("paymentsSessionData", paymentsSessionData);
                            }
                            // Both m and q must be true for this flag.
                            if (areSubscriptionsSupported && enablePendingPurchases)
                            {
                                extraParams_.putBoolean("enablePendingPurchases", true);
                            }
                        }
                        
                        {
                            final ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            final ArrayList<String> offerIdTokensList = new ArrayList<>();
                            final ArrayList<String> offerIdsList = new ArrayList<>();
                            final ArrayList<Integer> offerTypesList = new ArrayList<>();
                            
                            boolean androidPackageIsSpecified = false;
                            boolean androidPackageName_b = false;
                            boolean offerType_k = false;

                            // Every SKU adds exactly one entry to the offer token, offer id and
                            // offer type lists, empty or not, so index i means the same SKU in all
                            // three. skuDetailsTokens skips empty tokens.
                            for (SkuDetails details: skuDetailsList)
                            {
                                // optString returns "" for a missing key, so the isEmpty check
                                // also covers absent tokens.
                                String token = details.b.optString("skuDetailsToken");
                                
                                if (!token.isEmpty())
                                {
                                    skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                }

                                token = "";
                                
                                try
                                {
                                    // Malformed JSON in details.a is swallowed and leaves the
                                    // token as "".
                                    JSONObject subSkuDetailsJson = new JSONObject(details.a);
                                    token = subSkuDetailsJson.optString("offer_id_token");
                                    
                                } catch (JSONException ignore) {}
                                
                                final String offerId = details.b.optString("offer_id");
                                // optInt yields 0 for a missing key, which counts as no offer
                                // type.
                                final int offerType = details.b.optInt("offer_type");
                                
                                offerIdTokensList.add(token);
                                androidPackageIsSpecified |= !TextUtils.isEmpty(token);

                                offerIdsList.add(offerId);
                                androidPackageName_b |= !TextUtils.isEmpty(offerId);

                                offerTypesList.add(offerType);
                                offerType_k |= offerType != 0;
                            }

                            if (!skuDetailsTokens.isEmpty())
                            {
                                extraParams_.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            
                            // Offer id tokens need billingClient.o; otherwise the flow stops with
                            // p.h, even though the Bundle is partly built.
                            if (androidPackageIsSpecified)
                            {
                                final boolean bundleExtraParams_ = (billingClient.o);
                                
                                if (!bundleExtraParams_)
                                {
                                    result = p.h;
                                    
                                    // Notify the purchases listener
                                    billingClient.d.b.a_4.a(result, null);
                                    break result;
                                }

                                extraParams_.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokensList);
                            }
                            
                            if (androidPackageName_b)
                            {
                                extraParams_.putStringArrayList("SKU_OFFER_ID_LIST", offerIdsList);
                            }
                            if (offerType_k)
                            {
                                extraParams_.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypesList);
                            }
                            
                            final boolean packageIsSpecified;
                            
                            // Only the first SKU's c() is checked; packageIsSpecified feeds the
                            // API version choice below.
                            if (!TextUtils.isEmpty(skuDetails_.c()))
                            {
                                extraParams_.putString("skuPackageName", skuDetails_.c());
                                packageIsSpecified = true;
                            }
                            else
                            {
                                packageIsSpecified = false;
                            }

                            final String accountName = null;
                            
                            if (!TextUtils.isEmpty(accountName))
                            {
                                extraParams_.putString("accountName", accountName);
                            }

                            // Item 0 goes to the task itself; items 1..n-1 go here by a(), e.g.
                            // three SKUs give two additionalSkus.
                            if (skuDetailsList.size() > 1)
                            {
                                final ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                
                                for (int i = 1; i < skuDetailsList.size(); ++i)
                                {
                                    final String additionalSku = skuDetailsList.get(i).a();
                                    additionalSkus.add(additionalSku);
                                }
                                
                                extraParams_.putStringArrayList("additionalSkus", additionalSkus);
                            }
                            
                            // Taken from the intent that started the activity. A package that is
                            // not installed is recorded as "package not found" instead of aborting
                            // the purchase.
                            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE")))
                            {
                                final String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                {
                                    extraParams_.putString("proxyPackage", proxyPackage);
                                    
                                    try
                                    {
                                        extraParams_.putString("proxyPackageVersion", billingClient.e_4.getPackageManager().
                                            getPackageInfo(proxyPackage, 0).versionName);
                                    }
                                    catch (PackageManager.NameNotFoundException e)
                                    {
                                        extraParams_.putString("proxyPackageVersion", "package not found");
                                    }
                                }
                            }

                            // 15 needs both p_2 and a package name; else 9 when m is set; else 7
                            // or 6 depending on the VR flag, which is false here.
                            final int apiVersion;
                            
                            if (billingClient.p_2 && packageIsSpecified)
                            {
                                apiVersion = 15;
                            }
                            else if (billingClient.m)
                            {
                                apiVersion = 9;
                            }
                            else
                            {
                                apiVersion = (params.h) ? 7 : 6;
                            }
                                
                            final g0 buyTask = new g0(billingClient, apiVersion, skuDetails_, skuType, params, extraParams_);
                            // Submitted with a 5000 ms limit; the get() below waits up to another
                            // 5000 ms on its own.
                            future = billingClient.d(buyTask, 5000L, null);
                        }
                        
                    }
                    else
                    {
                        if (oldSkuForUpdate != null)
                        {
                            h0 buyTask = new h0(billingClient, params, skuDetails_);
                            future = billingClient.d(buyTask, 5000L, null);
                        }
                        else
                        {
                            e.a.a.a.h_2 buyTask = new e.a.a.a.h_2(billingClient, skuDetails_, skuType);
                            future = billingClient.d(buyTask, 5000L, null);
                        }
                    }

                    try
                    {
                        // Blocks the current thread for up to 5000 ms.
                        Bundle buyIntentBundle = future.get(5000L, TimeUnit.MILLISECONDS);
                        
                        final int responseCode = e.c.b.b.h.l.a.d(buyIntentBundle, "BillingClient");
                        final String responseMessage = e.c.b.b.h.l.a.e(buyIntentBundle, "BillingClient");
                        
                        // Any non-zero code is passed on as a fresh result carrying the bundle's
                        // own code and message.
                        if (responseCode != 0)
                        {
                            e.c.b.b.h.l.a.b("BillingClient", new StringBuilder(52).append("Unable to buy item, Error response code: ").append(responseCode).toString());
                            result = new e.a.a.a.f_2();
                            result.a = responseCode;
                            result.b = responseMessage;
                            
                            // Notify the purchases listener
                            billingClient.d.b.a_4.a(result, null);
                            break result;
                        }

                        // The PendingIntent from the bundle is forwarded to ProxyBillingActivity,
                        // which is started from this activity.
                        final Intent intent = new Intent(activity, ProxyBillingActivity.class);
                        intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                        activity.startActivity(intent);
                        
                        // Success yields p.k and does not call the purchases listener here.
                        result = p.k;
                        break result;
                    }
                    catch (TimeoutException | CancellationException e)
                    {
                        // Reported as a time out below
                    }
                    catch (Exception ex)
                    {
                        // Any other failure, including ExecutionException or interruption, reports
                        // p.l.
                        e.c.b.b.h.l.a.b("BillingClient", new StringBuilder(String.valueOf(s).length() + 69).
                            append("Exception while launching billing flow: ; for sku: ").
                            append(s).append("; try to reconnect").toString());
                        
                        result = p.l;

                        // Notify the purchases listener
                        billingClient.d.b.a_4.a(result, null);
                        break result;
                    }
                    
                    // Reached only after a TimeoutException or CancellationException, since both
                    // leave the try without breaking out of the block.
                    e.c.b.b.h.l.a.b("BillingClient", new StringBuilder(String.valueOf(s).length() + 68).
                        append("Time out while launching billing flow: ; for sku: ").
                        append(s).append("; try to reconnect").toString());
                
                    result = p.m;
                    
                    // Notify the purchases listener
                    billingClient.d.b.a_4.a(result, null);
                }
            }
            
            // Code 7 re-queries purchases instead of reporting an error; every other non-zero code
            // goes to onSkuDetailsError, if a listener is registered.
            if (result.a != 0)
            {
                // Item already owned
                if (result.a == 7)
                {
                    controller.queryPurchases(); 
                }
                else if (controller.hasPurchaseListener())
                {
                    // get() may return null, and then the error is dropped.
                    BillingManager.PurchaseListener listener = controller.purchaseListenerRef.get();
                    
                    if (listener != null)
                    {
                        listener.onSkuDetailsError(result.b);
                    }
                }
            }
        }   // end of launch billing flow
    }

    private final BillingManager controller;
    private final Activity activity;
}

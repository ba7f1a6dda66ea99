/*
 * Handles the reply to a SKU details query. It clears the manager's stored details and keeps the
 * first returned entry. It then logs a begin_checkout analytics event with that entry's currency
 * and price, and posts a PurchaseFlow to the activity's UI thread, which reads the stored details
 * back from the manager. A failed or empty reply goes to the listener's onDeviceSetupError
 * instead. All listener calls use the listener given at construction, not the manager's reference.
 */
package app.billing;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/*
 * Callback to handle the result of SkuDetails request.
 */
final class SkuDetailsHandler implements SkuDetailsResponseListener
{
    SkuDetailsHandler(BillingManager manager, BillingManager.PurchaseListener listener)
    {
        this.manager = manager;
        this.listener = listener;
    }
    
    @Override
    public final void onSkuDetailsResponse(BillingResult result, List<SkuDetails> detailsList)
    {
        final BillingManager manager = this.manager;
        final BillingManager.PurchaseListener listener = this.listener;

        if (listener != null)
        {
            // This runs first on every response, success or failure, whenever a listener was
            // given.
            listener.onBillingDisconnected();
        }
        
        boolean skuDetailsArePopulated = false;
        final int responseCode = result.getResponseCode();
        
        // Clearing first means a failed or empty reply never leaves an earlier query's details
        // stored in the manager.
        manager.skuDetails = null; // clear previous details
        
        message:
        {
            // Only the first entry is kept; if code 0 comes with two entries, the second is
            // dropped.
            if (responseCode == 0 && !detailsList.isEmpty())
            {
                manager.skuDetails = detailsList.get(0);
                skuDetailsArePopulated = true;
            }

            // Launch the purchase flow
            if (skuDetailsArePopulated)
            {
                SkuDetails details = manager.skuDetails;
                
                // Send event: begin checkout
                if (details != null)
                {
                    FirebaseAnalytics analytics = manager.analyticsRef.get();
                    
                    if (analytics != null)
                    {
                        Bundle params = new Bundle();

                        String currency = details.getPriceCurrencyCode();
                        String price = details.getPrice();
                        
                        params.putString("currency", currency);
                        // The value is the formatted price string from getPrice, not a number.
                        params.putString("value", price);
                        params.putLong("quantity", 1L);
                
                        analytics.logEvent("begin_checkout", params);
                    }
                }
                
                Activity activity = manager.activityRef.get();
                
                // If the activity is gone, no flow starts and no error is reported, because the
                // block is left through the break below.
                if (activity != null)
                {
                    Runnable purchaseFlow = new PurchaseFlow(manager, activity);
                    activity.runOnUiThread(purchaseFlow);
                }
                
                break message;
            }

            // Tell about error
            if (listener != null)
            {
                // Reached for a non-zero code or an empty list; the debug message is passed on as is.
                listener.onDeviceSetupError(result.getDebugMessage());
            }
        }
    }
    
    private final BillingManager manager;
    private final BillingManager.PurchaseListener listener;
}

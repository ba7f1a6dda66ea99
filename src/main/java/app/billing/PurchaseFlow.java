package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

/*
 * Purchase flow, implements Runnable interface.
 * Started by SkuDetailsHandler once the SKU details are received.
 */
final class PurchaseFlow implements Runnable
{
    /**
     * Meant to run on the UI thread, where SkuDetailsHandler posts it with runOnUiThread.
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
        // Create BillingFlowParams; a cleared (null) skuDetails fails here with
        // IllegalArgumentException.
        final BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

        // Launch the billing flow
        {
            // Every failure is also passed to the purchases listener by the billing client; a
            // started flow yields code 0 and its purchase arrives there later.
            final BillingResult result = controller.billingClient.launchBillingFlow(activity, params);

            // Code 7 re-queries purchases instead of reporting an error; every other non-zero code
            // goes to onDeviceSetupError, if a listener is registered.
            if (result.getResponseCode() != 0)
            {
                // Item already owned
                if (result.getResponseCode() == 7)
                {
                    controller.queryPurchases(); 
                }
                else if (controller.hasPurchaseListener())
                {
                    // get() may return null, and then the error is dropped.
                    BillingManager.PurchaseListener listener = controller.purchaseListenerRef.get();
                    
                    if (listener != null)
                    {
                        listener.onDeviceSetupError(result.getDebugMessage());
                    }
                }
            }
        }   // end of launch billing flow
    }

    private final BillingManager controller;
    private final Activity activity;
}

/*
 * Takes purchase updates from the billing client. When an update succeeds, it passes each purchase
 * that is not yet acknowledged to the manager's acknowledgePurchase. When an update fails, it
 * reports the debug message to the registered purchase listener's onDeviceSetupError. It holds no
 * state beyond the manager reference.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/*
 * Continues purchase processing - acknowledges purchases that are not acknowledged yet.
 */
final class PurchaseAcknowledger implements PurchasesUpdatedListener
{
    PurchaseAcknowledger(BillingManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public final void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases)
    {
        final BillingManager manager = this.manager;
        
        // A null or empty list ends here before the response code is read, so a failed result that
        // carries no purchases is never reported.
        if (purchases == null || purchases.isEmpty()) 
        {
            return;
        }
            
        if (result.getResponseCode() == 0)
        {
            for (Purchase purchase: purchases)
            {
                // Only purchases not yet acknowledged are acknowledged.
                if (!purchase.isAcknowledged())
                {
                    manager.acknowledgePurchase(purchase);
                }
            }
        }
        else
        {
            if (manager.hasPurchaseListener())
            {
                // get() may return null, so the error goes out only after both the
                // hasPurchaseListener check and the null test pass.
                BillingManager.PurchaseListener listener = manager.purchaseListenerRef.get();
                
                if (listener != null)
                {
                    listener.onDeviceSetupError(result.getDebugMessage());
                }
            }
        }
    }
    
    private final BillingManager manager;
}

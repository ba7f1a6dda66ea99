package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/*
 * Continues purchase processing - acknowledges purchases that are not acknowledged yet.
 */
final class PurchaseAcknowledger
{
    PurchaseAcknowledger(BillingManager manager)
    {
        this.manager = manager;
    }
    
    public final void acknowledgePurchases(final e.a.a.a.f_2 result, final List purchases)
    {
        final BillingManager manager = this.manager;
        
        // Returns before result is read, so an error result that comes with no purchases is never
        // reported.
        if (purchases == null || purchases.isEmpty()) 
        {
            return;
        }
            
        if (result.a == 0)
        {
            for (Purchase purchase: (List<Purchase>)purchases)
            {
                // A missing "acknowledged" key defaults to true, so only purchases explicitly
                // marked false are acknowledged.
                if (!purchase.c.optBoolean("acknowledged", true))
                {
                    manager.acknowledgePurchase(purchase);
                }
            }
        }
        else
        {
            // Errors reach the listener only when one is registered and get() still returns it.
            if (manager.hasPurchaseListener())
            {
                BillingManager.PurchaseListener listener = manager.purchaseListenerRef.get();
                
                if (listener != null)
                {
                    listener.onSkuDetailsError(result.b);
                }
            }
        }
    }
    
    private final BillingManager manager;
}

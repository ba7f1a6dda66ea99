package app.billing;

import com.android.billingclient.api.Purchase;

/*
 * Callback to handle the result of purchase acknowledgement.
 */
final class PurchaseResultHandler
{
    PurchaseResultHandler(BillingManager manager, Purchase purchase)
    {
        this.manager = manager;
        this.purchase = purchase;
    }
    
    public final void handleAcknowledgeResult(final e.a.a.a.f_2 result)
    {
        BillingManager manager = this.manager;
        final Purchase purchase = this.purchase;
        
        BillingManager.PurchaseListener listener = null;
        
        boolean purchasesReceived = false;
        String message = null; // message reused
        
        message:
        {
            // The listener is optional; logPurchaseEvent runs on both paths whether or not one is
            // present.
            if (manager.hasPurchaseListener())
            {
                listener = manager.purchaseListenerRef.get();
            }

            if (result.a == 0)
            {
                purchasesReceived = true;
            
                // On success the reported message is purchase.a(); on failure it is result.b.
                message = purchase.a();
                
                // Success
                if (listener != null)
                {
                    listener.onPurchasesResult(purchasesReceived, message);
                }
                
                // Success logs (true, null); the failure path logs (false, result.b).
                manager.logPurchaseEvent(purchasesReceived, null);

                break message;
            }

            // Or handle error
            message = result.b;
            
            if (listener != null)
            {
                listener.onSkuDetailsError(message);
            }
            
            manager.logPurchaseEvent(purchasesReceived, message);
        }
    }
    
    private final BillingManager manager;
    private final Purchase purchase;
}

package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/*
 * Callback to handle the result of purchase acknowledgement.
 */
final class PurchaseResultHandler implements AcknowledgePurchaseResponseListener
{
    PurchaseResultHandler(BillingManager manager, Purchase purchase)
    {
        this.manager = manager;
        this.purchase = purchase;
    }
    
    @Override
    public final void onAcknowledgePurchaseResponse(final BillingResult result)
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

            if (result.getResponseCode() == 0)
            {
                purchasesReceived = true;
            
                // On success the reported message is the purchase token; on failure it is the
                // result's debug message.
                message = purchase.getPurchaseToken();
                
                // Success
                if (listener != null)
                {
                    listener.onPurchasesResult(purchasesReceived, message);
                }
                
                // Success logs (true, null); the failure path logs (false, debug message).
                manager.logPurchaseEvent(purchasesReceived, null);

                break message;
            }

            // Or handle error
            message = result.getDebugMessage();
            
            if (listener != null)
            {
                listener.onDeviceSetupError(message);
            }
            
            manager.logPurchaseEvent(purchasesReceived, message);
        }
    }
    
    private final BillingManager manager;
    private final Purchase purchase;
}

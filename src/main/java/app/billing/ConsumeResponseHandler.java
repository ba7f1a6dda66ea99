package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/*
 * Callback for a consume response: notifies the purchase listener.
 */
public final class ConsumeResponseHandler implements ConsumeResponseListener
{
    public ConsumeResponseHandler(BillingManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public final void onConsumeResponse(final BillingResult result, final String purchaseToken)
    {
        final BillingManager manager = this.manager;
        
        // Without a registered listener the result is dropped.
        if (manager.hasPurchaseListener())
        {
            // Success calls onBillingConnected and failure calls onPurchaseError with the debug
            // message; both are skipped if get() returns null.
            if (result.getResponseCode() == 0)
            {
                BillingManager.PurchaseListener listener = manager.purchaseListenerRef.get();
                
                if (listener != null)
                {
                    listener.onBillingConnected();
                }
            }
            else
            {
                BillingManager.PurchaseListener listener = manager.purchaseListenerRef.get();
                
                if (listener != null)
                {
                    listener.onPurchaseError(result.getDebugMessage());
                }
            }
        }
    }

    private final BillingManager manager;
}

package app.billing;

/*
 * Callback for a consume response: notifies the purchase listener.
 */
final class ConsumeResponseHandler
{
    ConsumeResponseHandler(BillingManager manager)
    {
        this.manager = manager;
    }
    
    public final void handleConsumeResult(final e.a.a.a.f_2 result, final String purchaseToken)
    {
        final BillingManager manager = this.manager;
        
        // Without a registered listener the result is dropped.
        if (manager.hasPurchaseListener())
        {
            // Success calls onBillingConnected and failure calls onPurchaseError with result.b;
            // both are skipped if get() returns null.
            if (result.a == 0)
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
                    listener.onPurchaseError(result.b);
                }
            }
        }
    }

    private final BillingManager manager;
}

package com.melnedor.scrambler.stubs;

/**
 * Stand-in for the store's billing service, which cannot be had here. Its setup always succeeds,
 * and every purchase ends unpaid; only a test's own call to {@link #markPaid()} makes the next
 * purchase end paid.
 */
public class BillingService {

    /** What the app hears when a purchase flow ends. */
    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid);
    }

    private final PurchaseListener listener;
    private boolean paid;

    public BillingService(PurchaseListener listener) {
        this.listener = listener;
    }

    public boolean isSetupDone() {
        return true;
    }

    public void startPurchase() {
        boolean result = paid;
        paid = false;
        listener.onPurchaseFinished(result);
    }

    /** For tests only: the next purchase is paid. */
    public void markPaid() {
        paid = true;
    }
}

/*
 * Stand-in for the in-app billing client (not served): every answer is unpaid; a purchase
 * launches nothing and records nothing.
 */
package app.adfree;

import android.app.Activity;

public class BillingManager {
    private static final BillingManager instance = new BillingManager();
    private final PurchaseHelper purchaseHelper = new PurchaseHelper();

    public static void init() {
    }

    public static BillingManager getInstance() {
        return instance;
    }

    public PurchaseHelper getPurchaseHelper() {
        return purchaseHelper;
    }

    public static class PurchaseHelper {
        public void launchPurchase(Activity activity, String productId, String type) {
        }
    }
}

/*
 * Stand-in for the market app's in-app billing, which is not rebuilt: every purchase answers
 * unpaid. Only a test's own call to setPaidForTest makes it answer paid, with a purchase token.
 */
package billing;

import android.app.Activity;

public class MarketBilling {

    public interface PurchaseListener {
        /** token is null when the purchase was not paid. */
        void onPurchaseFinished(String sku, boolean paid, String token);
    }

    private static boolean paidForTest;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void purchase(Activity activity, final String sku, final PurchaseListener listener) {
        final boolean paid = paidForTest;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(sku, paid, paid ? sku + "." + System.currentTimeMillis() : null);
            }
        });
    }
}

/*
 * Consumes an in-app purchase off the main thread: the worker asks the listener to consume the
 * product, and the main-thread callback records the consumption in InAppManager and notifies the
 * listener only on success.
 */
package com.lanrevio.kezako.rebus.task;

import android.os.AsyncTask;

import com.lanrevio.kezako.rebus.callback.ConsumeInAppListener;
import com.lanrevio.kezako.rebus.manager.InAppManager;
import com.lanrevio.kezako.rebus.model.inapp.InAppConsumeResult;

import java.lang.ref.WeakReference;

public class ConsumeInAppTask extends AsyncTask<String, Void, InAppConsumeResult> {

    /**
     * Held weakly so a pending task does not keep the listener alive; every use goes through
     * checkListener first.
     */
    private WeakReference<ConsumeInAppListener> mConsumeInAppListenerWeakRef;

    public ConsumeInAppTask(ConsumeInAppListener consumeInAppListener) {
        mConsumeInAppListenerWeakRef = new WeakReference<>(consumeInAppListener);
    }

    @Override
    protected InAppConsumeResult doInBackground(final String... params) {
        // Expects execute(productId, orderId); fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        final String productId = params[0];
        final String orderId = params[1];

        boolean isConsume = false;
        // If the listener was collected, isConsume stays false, so onPostExecute neither updates
        // InAppManager nor calls back.
        if (checkListener()) {
            isConsume = mConsumeInAppListenerWeakRef.get().consumePurchase(productId);
        }

        return new InAppConsumeResult(isConsume, productId, orderId);
    }

    @Override
    protected void onPostExecute(InAppConsumeResult inAppConsumeResult) {
        super.onPostExecute(inAppConsumeResult);

        if (inAppConsumeResult.isConsume()) {
            InAppManager.consumeInApp(inAppConsumeResult.getProductId());

            if (checkListener()) {
                mConsumeInAppListenerWeakRef.get().onPurchaseConsumed(inAppConsumeResult);
            }
        }
    }

    private boolean checkListener() {
        return (mConsumeInAppListenerWeakRef != null && mConsumeInAppListenerWeakRef.get() != null);
    }
}

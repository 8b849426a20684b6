/*
 * Drives the hints store the way a user reaches it, through the menu and the shop icon, and reads
 * the dialog's list back as the text the user sees. One test keeps the app's own billing
 * processor: no prices load, and choosing a pack changes nothing. The other puts PaidBilling into
 * the activity's field before the store opens. Prices then fill the rows, and a purchase goes
 * straight to the activity's purchase handler, which credits hints, marks the user as paid and
 * shows a toast.
 */
package com.lanrevio.kezako.rebus;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.lanrevio.kezako.rebus.dialog.HintsStoreDialog;
import com.lanrevio.kezako.rebus.manager.InAppManager;
import com.lanrevio.kezako.rebus.manager.PlayerManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HintsStoreTest extends AppTestCase {

    /** Billing as a store that was paid: it returns prices, completes a purchase and consumes it. */
    static class PaidBilling extends BillingProcessor {
        /**
         * Only the handler passed in is used by the overrides; the superclass gets null for its
         * other two arguments.
         */
        PaidBilling(IBillingHandler handler) {
            super(null, null, handler);
        }

        @Override
        public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIds) {
            List<SkuDetails> details = new ArrayList<>();
            try {
                for (String id : productIds) {
                    // The price in micros is 247500 times the map's value for the id. The expected
                    // €0.99 of the first pack matches a value of 4, giving 990000 micros. A value
                    // of 30 gives 7425000, which %.2f rounds to €7.43.
                    long micros = 247500L * InAppManager.getInAppIdValueMap().get(id);
                    // The price is formatted with Locale.US so its decimal separator is a dot
                    // whatever the JVM's default locale is.
                    details.add(new SkuDetails(new JSONObject().put("productId", id).put("price_currency_code", "EUR")
                            .put("price_amount_micros", micros).put("price", String.format(Locale.US, "€%.2f", micros / 1e6))));
                }
            } catch (JSONException e) {
                // JSONObject.put declares JSONException, and the overridden method cannot declare
                // it, so it is rethrown unchecked.
                throw new RuntimeException(e);
            }
            return details;
        }

        @Override
        public boolean purchase(Activity activity, String productId) {
            // The purchase completes at once: the handler, here the activity, receives the product
            // and a fixed order id before purchase returns.
            mHandler.onProductPurchased(productId, new TransactionDetails("order-1"));
            return true;
        }

        @Override
        public boolean consumePurchase(String productId) {
            return true;
        }
    }

    /** Opens the store from the settings screen, as a user does. */
    private HintsStoreDialog openStore(MainActivity main) {
        main.findViewById(R.id.imageViewMenu).performClick();
        // The shop icon exists only once the settings view is shown, so the tap waits for it.
        waitUntil("the settings", () -> main.findViewById(R.id.imageViewShop) != null);
        idle(500);
        tap(main.findViewById(R.id.imageViewShop));
        idle(200);
        // This is null if the tap opened no dialog under that tag, and callers then fail on first
        // use.
        return (HintsStoreDialog) main.getFragmentManager().findFragmentByTag(HintsStoreDialog.TAG_HINTS_STORE_DIALOG);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden field counts as empty, so a row string holds only what is visible; a hidden
        // discount gives the empty cell in "Petit pack|4 indices||Acheter|".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The rows as shown: title, hints, discount, price, price without discount. */
    private static String rows(HintsStoreDialog store) {
        ListView list = store.getView().findViewById(R.id.listViewInApp);
        StringBuilder rows = new StringBuilder();
        // getChildCount counts only the row views currently laid out, not the adapter's items, so
        // rows scrolled off screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(text(row, R.id.textViewTitle)).append('|').append(text(row, R.id.textViewSubtitle)).append('|')
                    .append(text(row, R.id.textViewPercent)).append('|').append(text(row, R.id.textViewPrice)).append('|')
                    .append(text(row, R.id.textViewPriceWithoutDiscount)).append('\n');
        }
        return rows.toString();
    }

    private static void choosePack(HintsStoreDialog store, int position) {
        ListView list = store.getView().findViewById(R.id.listViewInApp);
        // The row's position also serves as the item id passed to the click listener.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void theStoreListsFivePacksAndAnUnpaidPurchaseCreditsNothing() throws Exception {
        MainActivity main = startApp();
        int hints = PlayerManager.getHints();
        HintsStoreDialog store = openStore(main);

        assertTrue(store.getDialog().isShowing());
        // Without prices from billing, each price cell reads "Acheter" and the no-discount cell
        // stays hidden.
        assertEquals("Petit pack|4 indices||Acheter|\n"
                + "Pack moyen|12 indices||Acheter|\n"
                + "Grand pack|30 indices|+50%|Acheter|\n"
                + "Pack géant|75 indices|+80%|Acheter|\n"
                + "Pack ultime|200 indices|+150%|Acheter|\n", rows(store));

        // Position 2 is the third row, "Grand pack".
        choosePack(store, 2);
        idle(500);
        assertEquals(hints, PlayerManager.getHints());
        assertFalse(InAppManager.isPaidUser());
        assertTrue(toasts().isEmpty());
    }

    @Test
    public void aPaidPurchaseIsConsumedAndCreditedAndThePricesAreShown() throws Exception {
        MainActivity main = startApp();
        int hints = PlayerManager.getHints();
        PaidBilling paid = new PaidBilling(main);
        // The replacement goes into the activity's field before the store opens, so the dialog
        // asks it for prices.
        setField(InAppActivity.class, main, "mBillingProcessor", paid);
        paid.initialize();
        HintsStoreDialog store = openStore(main);

        // Prices arrive after the dialog shows, so the rows are compared only once a euro sign
        // appears.
        waitUntil("the prices", () -> rows(store).contains("€"));
        // Only the last row fills the price without discount. Its price follows from a value of
        // 200: 200 × 247500 = 49500000 micros, or €49.50.
        assertEquals("Petit pack|4 indices||€0.99|\n"
                + "Pack moyen|12 indices||€2.97|\n"
                + "Grand pack|30 indices|+50%|€7.43|\n"
                + "Pack géant|75 indices|+80%|€18.56|\n"
                + "Pack ultime|200 indices|+150%|€49.50|49.50EUR\n", rows(store));

        choosePack(store, 1);
        // Position 1 is "Pack moyen". The credit must equal VALUE_HINTS_TIER_2, and the toast
        // shows it as +12.
        waitUntil("the credit", () -> PlayerManager.getHints() == hints + InAppManager.VALUE_HINTS_TIER_2);
        assertTrue(InAppManager.isPaidUser());
        assertEquals("[+12 indices ajoutés !]", toasts().toString());
    }
}

/*
 * Adds a billing processor and an interstitial ad to the base activity, and implements the
 * callbacks that join them to the store dialog and the two billing tasks. A store item tap starts
 * a purchase. The purchase result comes back through onActivityResult, and the product and order
 * ids then go to the consume task. That task's result drives the toast and the hint counter. The
 * billing processor lives from onCreate until its release in onDestroy.
 */
package com.lanrevio.kezako.rebus;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrevio.kezako.rebus.callback.ConsumeInAppListener;
import com.lanrevio.kezako.rebus.callback.GetInAppPriceListener;
import com.lanrevio.kezako.rebus.callback.HintsStoreDialogListener;
import com.lanrevio.kezako.rebus.dialog.CrossPromoDialog;
import com.lanrevio.kezako.rebus.dialog.CustomProgressDialog;
import com.lanrevio.kezako.rebus.dialog.HintsStoreDialog;
import com.lanrevio.kezako.rebus.manager.InAppManager;
import com.lanrevio.kezako.rebus.manager.PlayerManager;
import com.lanrevio.kezako.rebus.model.inapp.InAppConsumeResult;
import com.lanrevio.kezako.rebus.task.ConsumeInAppTask;
import com.lanrevio.kezako.rebus.task.GetInAppPriceTask;
import com.lanrevio.kezako.rebus.util.AppLog;
import com.lanrevio.kezako.rebus.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Store, ads and sharing for MainActivity. Purchases go through the billing library: prices are
 * fetched once billing is ready, and a completed purchase is consumed, then credited.
 */
public class InAppActivity extends BaseActivity
	implements BillingProcessor.IBillingHandler, GetInAppPriceListener, ConsumeInAppListener, HintsStoreDialogListener {

	/**
	 * Ad unit that onCreate sets on the interstitial.
	 */
	private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	private BillingProcessor mBillingProcessor;

	private InterstitialAd mInterstitialAd;

	// ===== Life Cycle ===== //

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);

		// This activity is the billing handler, so initialize() leads to onBillingInitialized once
		// the service connects.
		mBillingProcessor = new BillingProcessor(this, InAppManager.getGGKey(), this);
		mBillingProcessor.initialize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns false for requests outside the purchase flow, and those go
		// to super. Without this call, purchase results would never reach onProductPurchased.
		if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds the billing service before the activity goes away.
		mBillingProcessor.release();
		super.onDestroy();
	}

	// ===== Dialogs ===== //

	public void showLoadingView(String message) {
		// Shown under a fixed tag so that dismissLoadingView can find it later.
		CustomProgressDialog.newInstance().show(getFragmentManager(), CustomProgressDialog.TAG_CUSTOM_PROGRESS_DIALOG);
	}

	public void dismissLoadingView() {
		// The dialog is found by tag, so this call is null when none is showing.
		// dismissAllowingStateLoss does not throw after the state has been saved, as a plain
		// dismiss would.
		DialogFragment loadingView = (DialogFragment) getFragmentManager().findFragmentByTag(CustomProgressDialog.TAG_CUSTOM_PROGRESS_DIALOG);
		if (loadingView != null)
			loadingView.dismissAllowingStateLoss();
	}

	public void showHintsStoreDialog() {
		// Shown under a fixed tag so that onGetInAppPriceFinished can find it to refresh prices.
		HintsStoreDialog.newInstance().show(getFragmentManager(), HintsStoreDialog.TAG_HINTS_STORE_DIALOG);
	}

	public void displayCrossPromo() {
		CrossPromoDialog.showCrossPromoDialog(getFragmentManager());
	}

	// ===== Store, Share ===== //

	public void rateApp() {
		AppUtils.openStorePage(this, getPackageName());
	}

	/**
	 * The web sharer reads the title, description and image from the shared page itself.
	 */
	public void shareLinkOnFacebook(String url, String title, String description, String imageUrl) {
		// Uri.encode keeps the url's own reserved characters inside the u parameter, e.g. "a?b=1"
		// is sent as "a%3Fb%3D1".
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url))));
	}

	public void shareLinkOnTwitter(String url, String text) {
		// Both values are percent-encoded, so spaces in the text become %20 and an & in the url
		// cannot split the query.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text) + "&url=" + Uri.encode(url))));
	}

	// ===== Interstitial ===== //

	public void requestNewInterstitial() {
		// A paid user sees no ads.
		if (!InAppManager.isPaidUser())
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Shows only an ad that requestNewInterstitial has already loaded, and otherwise does nothing,
	 * so callers need not check.
	 */
	public void displayInterstitialAd() {
		if (mInterstitialAd.isLoaded())
			mInterstitialAd.show();
	}

	// ===== Billing Callback ===== //

	@Override
	public void onBillingInitialized() {
		// Prices are fetched only once the billing service is ready. The task gets this activity
		// as its GetInAppPriceListener.
		new GetInAppPriceTask(this).execute();
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		// The order id travels with the product id to the consume task, and this activity is that
		// task's ConsumeInAppListener.
		new ConsumeInAppTask(this).execute(productId, details.orderId);
	}

	@Override
	public void onPurchaseHistoryRestored() {
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		// Logged at debug level only; the player sees nothing.
		AppLog.d("[BILLING] error: %d", errorCode);
	}

	@Override
	public void onInAppItemClicked(String productId) {
		// Opens the store's purchase screen, whose result returns through onActivityResult and
		// then onProductPurchased.
		mBillingProcessor.purchase(this, productId);
	}

	@Override
	public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIds) {
		// Answered by the billing processor for the given product ids.
		return mBillingProcessor.getPurchaseListingDetails(productIds);
	}

	@Override
	public void onGetInAppPriceFinished() {
		// Prices are refreshed only if the store dialog is showing; otherwise nothing happens
		// here.
		HintsStoreDialog hintsStoreDialog = (HintsStoreDialog) getFragmentManager().findFragmentByTag(HintsStoreDialog.TAG_HINTS_STORE_DIALOG);
		if (hintsStoreDialog != null)
			hintsStoreDialog.updatePrice();
	}

	@Override
	public boolean consumePurchase(String productId) {
		// Returns the billing processor's own result for consuming this product.
		return mBillingProcessor.consumePurchase(productId);
	}

	/**
	 * The hints are already credited: show the pack's toast and the new hint count.
	 */
	@Override
	public void onPurchaseConsumed(InAppConsumeResult result) {
		// The pack's value comes from InAppManager's product id map and fills the format string.
		String title = String.format(getString(R.string.common_rewarded_hints_feedback_format), InAppManager.getInAppIdValueMap().get(result.getProductId()));
		AppUtils.showCustomToast(this, InAppManager.getResourceIconForProductId(result.getProductId()), title, null, 3500);

		// findViewById returns null when the current layout has no counter, and then only the
		// toast appears.
		TextView textViewHintsCounter = (TextView) findViewById(R.id.textViewHintsCounter);
		if (textViewHintsCounter != null)
			textViewHintsCounter.setText(String.valueOf(PlayerManager.getHints()));
	}
}

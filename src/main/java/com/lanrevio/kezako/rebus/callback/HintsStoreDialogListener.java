/*
 * InAppActivity implements it to start a purchase for the tapped product id.
 */
package com.lanrevio.kezako.rebus.callback;

public interface HintsStoreDialogListener {

    public void onInAppItemClicked(String productId);
}

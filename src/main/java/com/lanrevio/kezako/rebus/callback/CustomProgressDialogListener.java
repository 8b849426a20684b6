/*
 * Single callback when the custom progress dialog is dismissed.
 */
package com.lanrevio.kezako.rebus.callback;

public interface CustomProgressDialogListener {

    public void onDismissCustomProgressDialog();
}

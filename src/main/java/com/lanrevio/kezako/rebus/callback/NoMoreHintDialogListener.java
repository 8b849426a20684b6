/*
 * Host callbacks for validating or dismissing the no-more-hints dialog.
 */
package com.lanrevio.kezako.rebus.callback;

public interface NoMoreHintDialogListener {

    public void onValidateNoMoreHintDialog();
    public void onDismissNoMoreHintsDialog();
}

/*
 * Single callback when the player validates the bonus hints dialog.
 */
package com.lanrevio.kezako.rebus.callback;

public interface BonusHintsDialogListener {

    public void onValidateBonusHintsDialog();
}

/*
 * Share actions by channel, each given the id of the rebus to share.
 */
package com.lanrevio.kezako.rebus.callback;

public interface ShareFragmentListener {

    public void onTwitterShareClicked(int idRebus);
    public void onFacebookShareClicked(int idRebus);
    public void onFacebookMessengerShareClicked(int idRebus);
    public void onSmsShareClicked(int idRebus);
}

/*
 * Callbacks for the rebus show animation and a good answer.
 */
package com.lanrevio.kezako.rebus.callback;

public interface GameListener {

    public void startAnimationShowRebus();
    public void onGoodAnswer();
}

/*
 * Single callback when the good-answer transition ends.
 */
package com.lanrevio.kezako.rebus.callback;

public interface WinPatternFragmentListener {

    public void onEndTransitionGoodAnswer();
}

/*
 * Host callbacks for a good answer and closing the answer screen.
 */
package com.lanrevio.kezako.rebus.callback;

public interface AnswerFragmentListener {

    public void onGoodAnswer();
    public void dismissAnswerFragment();
}

/*
 * Host callbacks for the game screen: two dismissal results and interstitial ad requests.
 */
package com.lanrevio.kezako.rebus.callback;

public interface GameFragmentListener {

    public void onDismissGameFinished(boolean isEndOfGame);
    public void onDismissGameGoodAnswerFinished(int level);
    public void requestInterstitial();
    public void displayInterstitial();
}

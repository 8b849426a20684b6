/*
 * Host callbacks for the home screen: play, settings, reward and rebus choice clicks, plus two
 * dismissal overloads, one carrying a rebus index.
 */
package com.lanrevio.kezako.rebus.callback;

import com.lanrevio.kezako.rebus.model.Reward;

public interface HomeFragmentListener {

    public void onPlayGameClick();
    public void settingsOnClick();
    public void onRewardClick(Reward reward);
    public void chooseRebusClick(int indexRebusToLoad, int levelToLoad);
    public void onDismissHomeFinished(int indexFragmentToLoad);
    public void onDismissHomeFinished(int indexFragmentToLoad, int indexRebusToLoad);
}

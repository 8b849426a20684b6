/*
 * Single callback telling the host the tutorial has ended.
 */
package com.lanrevio.kezako.rebus.callback;

public interface TutorialListener {

    public void onEndTutorial();
}

/*
 * Host callbacks for the settings screen's store, language, invite, rating and dismissal actions.
 */
package com.lanrevio.kezako.rebus.callback;

public interface SettingsFragmentListener {

    public void showHintsStoreDialog();
    public void displaySettingLanguage();
    public void onAppInviteClicked();
    public void onDismissSettingsFinished();
    public void onItemRateAppClicked();
}

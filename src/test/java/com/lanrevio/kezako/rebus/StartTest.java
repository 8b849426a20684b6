package com.lanrevio.kezako.rebus;

import android.widget.ListAdapter;

import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.model.Level;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestCase {

    @Test
    public void theLauncherLoadsTheDataThenShowsTheHomeList() throws Exception {
        startApp();

        ListAdapter levels = homeList().getAdapter();
        int levelCount = 0;
        for (int i = 0; i < levels.getCount(); i++) {
            if (levels.getItem(i) instanceof Level) {
                levelCount++;
            }
        }
        // the 12 rebuses of the default locale (en)
        assertEquals(12, levelCount);
        assertEquals("en", GameSettingsManager.getGameLocale().getIso());
    }
}

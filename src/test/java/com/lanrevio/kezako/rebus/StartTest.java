package com.lanrevio.kezako.rebus;

import android.widget.ListAdapter;

import com.lanrevio.kezako.rebus.model.Level;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void theLauncherLoadsTheDataThenShowsTheHomeList() throws Exception {
        SplashScreen splash = launch();
        assertTrue(splash instanceof SplashScreen);

        MainActivity main = startApp();

        ListAdapter levels = homeList().getAdapter();
        int levelCount = 0;
        for (int i = 0; i < levels.getCount(); i++) {
            if (levels.getItem(i) instanceof Level) {
                levelCount++;
            }
        }
        // the 12 rebuses of the default locale (en)
        assertEquals(12, levelCount);
        assertEquals("en", com.lanrevio.kezako.rebus.manager.GameSettingsManager.getGameLocale().getIso());
    }
}

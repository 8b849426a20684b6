/*
 * Checks the launch path from the splash screen to the home list. One test counts the Level rows
 * among the home adapter's items. The other holds the tags request on a local socket that never
 * answers, so the splash timer opens the home first, and then checks that the request's later
 * failure starts no second activity.
 */
package com.lanrevio.kezako.rebus;

import android.widget.ListAdapter;

import com.lanrevio.kezako.rebus.common.tag.TagsManager;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.model.Level;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void theLauncherLoadsTheDataThenShowsTheHomeList() throws Exception {
        startApp();

        ListAdapter levels = homeList().getAdapter();
        int levelCount = 0;
        // Reward rows sit between the levels in the adapter, so only Level items are counted.
        for (int i = 0; i < levels.getCount(); i++) {
            if (levels.getItem(i) instanceof Level) {
                levelCount++;
            }
        }
        // the 12 rebuses of the default locale (en)
        assertEquals(12, levelCount);
        assertEquals("en", GameSettingsManager.getGameLocale().getIso());
    }

    @Test
    public void tagsThatAnswerAfterTheTimerOpenedTheHomeOpenItNoSecondTime() throws Exception {
        // a tags server that takes the request and answers nothing until it closes
        ServerSocket silent = new ServerSocket(0);
        // Port 0 binds a free port. The socket takes the connection into its backlog but never
        // replies, so the request hangs until the socket closes.
        AppController.editorApp.putString(TagsManager.PREF_TAGS_SERVER_URL, "http://127.0.0.1:" + silent.getLocalPort()).commit();
        SplashScreen splash = launch();
        waitUntil("the tags request", () -> ShadowLog.getLogsForTag("KR").toString().contains("[TAG] Url tags"));
        // Waits 3.1 s after the request was logged, letting the splash timer run out.
        idle(3100);
        // getNextStartedActivity removes the intent it returns, so the later assertNull sees only
        // activities started after this point.
        assertNotNull("the timer opened the home", shadowOf(splash).getNextStartedActivity());

        // Closing the socket makes the pending request fail.
        silent.close();
        waitUntil("the tags to fail", () -> ShadowLog.getLogsForTag("KR").toString().contains("onErrorTagsDownload"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

/*
 * Checks how the tags download shapes start-up. A first start with the server up selects the
 * server's first profile, which sets the reward period and the starting hints. A later launch
 * opens the next screen without the splash's countdown timer. With the server unreachable, the app
 * keeps the default profile and empty tags. On re-entry, a new download happens only once two
 * hours have passed since the last one, as counted by a Volley listener on the app's request
 * queue.
 */
package com.lanrevio.kezako.rebus.common.tag;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.SplashScreen;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;
import com.lanrevio.kezako.rebus.model.Reward;
import com.lanrevio.kezako.rebus.util.NetworkUtils;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TagsTest extends AppTestCase {

    @Test
    public void aFirstStartSelectsTheServersFirstProfileAndALaterStartSkipsTheWait() throws Exception {
        skipTutorials();
        startApp();

        // the stand-in's profile: 5 initial hints, +2 hints every 3 levels
        assertEquals("starter", ProfileManager.getName());
        Reward firstReward = firstReward();
        // The first Reward row is the bonus of level 3, worth 2 hints.
        assertEquals(3, firstReward.getCorrespondingLevel());
        assertEquals(2, firstReward.getBonusRewardAmount());
        play();
        // The game's hint counter shows the profile's starting hints.
        assertEquals("5", ((TextView) game().getView().findViewById(R.id.textViewHintsCounter)).getText().toString());

        mainController.pause().stop().destroy();
        SplashScreen splash = launch();
        waitUntil("the splash to open the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // A null mCountDownTimer shows that the splash opened the next screen without creating its
        // countdown timer.
        assertNull(field(SplashScreen.class, splash, "mCountDownTimer"));
    }

    @Test
    public void withTheServerDownTheAppOpensHomeWithTheDefaults() throws Exception {
        int closedPort;
        // The socket closes as soon as its port is read, so connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppController.editorApp.putString(TagsManager.PREF_TAGS_SERVER_URL, "http://127.0.0.1:" + closedPort).commit();

        startApp();

        assertFalse(ProfileManager.profileIsSelected());
        // A failed download leaves the tags as an empty string.
        assertEquals("", TagsManager.getTags());
        // the default profile: a bonus every 5 levels
        assertEquals(5, firstReward().getCorrespondingLevel());
    }

    @Test
    public void enteringTheAppDownloadsTheTagsAtMostEveryTwoHours() throws Exception {
        startApp();
        RequestQueue queue = (RequestQueue) field(NetworkUtils.class, NetworkUtils.getInstance(app), "mRequestQueue");
        List<String> requests = new ArrayList<>();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            // Only queued requests whose URL ends with tags.json are kept, so other traffic on the
            // queue is ignored.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("tags.json")) {
                requests.add(request.getUrl());
            }
        };
        queue.addRequestEventListener(listener);
        try {
            // re-entering after a download just now, 1 h 59 min ago, then 2 h ago
            long now = System.currentTimeMillis() / 1000;
            // The ages are 0, 7140 and 7200 seconds; only the last, two full hours, allows a
            // download.
            for (long age : new long[]{0, 2 * 60 * 60 - 60, 2 * 60 * 60}) {
                AppController.editorTags.putLong("datetime_last_download_tags", now - age).commit();
                // Each cycle pauses, stops, restarts and resumes the home, as leaving and
                // re-entering the app does.
                mainController.pause().stop().restart().resume();
            }
            assertEquals(1, requests.size());
            // Once the new tags are saved, canDownloadTags turns false again.
            waitUntil("the new tags", () -> !TagsManager.canDownloadTags());
        } finally {
            // The listener is removed even when an assertion fails, so it stops collecting
            // requests.
            queue.removeRequestEventListener(listener);
        }
    }

    /**
     * Returns the first Reward in adapter order, and fails the test when the list has none.
     */
    private Reward firstReward() {
        ListAdapter items = homeList().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof Reward) {
                return (Reward) items.getItem(i);
            }
        }
        throw new AssertionError("no reward row");
    }
}

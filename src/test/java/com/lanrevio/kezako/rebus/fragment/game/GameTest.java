package com.lanrevio.kezako.rebus.fragment.game;

import android.database.Cursor;
import android.net.Uri;

import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.database.KRContract;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GameTest extends AppTestCase {

    @Test
    public void playShowsTheNextRebusZoomsOnATapAndBackGoesHome() throws Exception {
        skipTutorials();
        MainActivity main = startApp();
        GameFragment game = play();

        assertEquals("SUNFLOWER", game.getGame().getAnswer());
        assertEquals(2, game.getGame().getArrayListPhonemeView().size());

        tapPhoneme(1);
        waitUntil("the zoom", () -> GameFragment.mPhonemeIsZoomed && !GameFragment.mAnimationInProgress);
        main.onBackPressed();
        waitUntil("the dezoom", () -> !GameFragment.mPhonemeIsZoomed && !GameFragment.mAnimationInProgress);
        assertNotNull(game());

        main.onBackPressed();
        waitUntil("the home list", () -> game() == null && homeList() != null);
    }
}

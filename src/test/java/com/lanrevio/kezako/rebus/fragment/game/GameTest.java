/*
 * Plays rebuses through the game screen and checks both what is shown and the progression rows
 * stored through the content resolver. The tests cover zooming a phoneme, accepting and refusing
 * answers, the order in which the next rebus is chosen, replaying a found level, the end of the
 * game after the last level's bonus, and the one-time tutorials. Most of them skip the tutorials,
 * prepare a progression with startAppWith, and read the result back through row as
 * FOUND@POSITION_PLAYED.
 */
package com.lanrevio.kezako.rebus.fragment.game;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.database.KRContract;
import com.lanrevio.kezako.rebus.dialog.BonusHintsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GameTest extends AppTestCase {

    /** FOUND and POSITION_PLAYED of a rebus's progression row, or null without one. */
    private String row(int idRebus) {
        // The cursor is closed by try-with-resources, and only the first matching row is read.
        try (Cursor c = app.getContentResolver().query(PROGRESSION, null, "ID_REBUS = ?", new String[]{String.valueOf(idRebus)}, null)) {
            // FOUND is read as text such as "0" or "1", so "1@6" means found and played at
            // position 6.
            return c.moveToFirst() ? c.getString(c.getColumnIndex("FOUND")) + "@" + c.getInt(c.getColumnIndex("POSITION_PLAYED")) : null;
        }
    }

    private void waitForWinScreen() {
        // The win screen is a fragment found by its tag on the current home activity.
        waitUntil("the win screen", () -> mainController.get().getFragmentManager().findFragmentByTag(GameFragment.FRAGMENT_WIN_PATTERN_TAG) != null);
    }

    private void backHome() {
        mainController.get().onBackPressed();
        waitForHome();
    }

    @Test
    public void playShowsTheNextRebusZoomsOnATapAndBackGoesHome() throws Exception {
        skipTutorials();
        MainActivity main = startApp();
        GameFragment game = play();

        // With nothing found, play opens SUNFLOWER, rebus 101.
        assertEquals("SUNFLOWER", game.getGame().getAnswer());
        assertEquals(2, game.getGame().getArrayListPhonemeView().size());
        // Opening a rebus writes its progression row, not found, at position 0.
        assertEquals("0@0", row(101));

        tapPhoneme(1);
        // Both static flags are checked, so the wait ends only after the zoom animation is over.
        waitUntil("the zoom", () -> GameFragment.mPhonemeIsZoomed && !GameFragment.mAnimationInProgress);
        // Back while zoomed only dezooms, and the game stays open.
        main.onBackPressed();
        waitUntil("the dezoom", () -> !GameFragment.mPhonemeIsZoomed && !GameFragment.mAnimationInProgress);
        assertNotNull(game());

        backHome();
    }

    @Test
    public void aWrongAnswerIsRefusedAndTheGoodOneWinsThenOpensTheNextLevel() throws Exception {
        skipTutorials();
        MainActivity main = startApp();
        play();

        answer("SUNFLOW");
        // A wrong answer keeps the answer field on screen.
        idle(1000);
        assertNotNull(main.findViewById(R.id.editTextAnswer));
        // back during the shake of a wrong answer leaves the answer screen
        answer("SUNFLOW");
        // Back is pressed right after the wrong answer, while its shake runs.
        main.onBackPressed();
        idle(1000);
        assertNull(main.findViewById(R.id.editTextAnswer));
        // Neither wrong answer marks the rebus as found.
        assertEquals("0@0", row(101));

        // one letter swap, accents and case are forgiven on an answer longer than 5 letters
        answer("sünflowre");
        waitForWinScreen();
        assertEquals("1@0", row(101));

        // back home, the next level opens by itself
        waitUntil("the next rebus", () -> game() != null && "PANCAKE".equals(game().getGame().getAnswer()));
        waitUntil("its progression row", () -> "0@1".equals(row(102)));
    }

    @Test
    public void aShortAnswerMustBeExact() throws Exception {
        skipTutorials();
        // every easy rebus but TULIP is found and the fixed order is over: TULIP is the one left
        startAppWith(() -> found(101, 102, 105, 107, 104, 106));
        // Six rebuses were found before it, so TULIP is played at position 6.
        assertEquals("TULIP", play().getGame().getAnswer());

        // "TULPI" swaps two letters of a five-letter answer and is refused, so the row stays at
        // 0@6.
        answer("TULPI");
        idle(1000);
        assertEquals("0@6", row(103));
        answer("TULIP");
        waitForWinScreen();
        assertEquals("1@6", row(103));
    }

    @Test
    public void anEmptyAnswerClosesTheAnswerScreen() throws Exception {
        skipTutorials();
        MainActivity main = startApp();
        play();
        // An answer of spaces only closes the answer screen and leaves the game open.
        answer("  ");
        waitUntil("the answer screen to close", () -> main.findViewById(R.id.editTextAnswer) == null);
        assertNotNull(game());
    }

    @Test
    public void theRebusChoiceResumesThenFollowsTheOrderThenTheDifficulty() throws Exception {
        skipTutorials();
        startAppWith(() -> {
            found(101);
            // Rebus 105 is started at position 1 but not found.
            progression(105, false, 1);
        });
        // a rebus started and not found comes first
        assertEquals("CARPET", play().getGame().getAnswer());
        backHome();

        // below count_fix_rebus, the next rebus in the data's order
        setFound(105);
        assertEquals("PANCAKE", play().getGame().getAnswer());
        backHome();

        // from count_fix_rebus on, a random rebus of the lowest difficulty left: no easy one is
        setFound(102);
        // Together with 101, 105 and 102, these make six found rebuses at positions 0 to 5.
        progression(103, true, 3);
        progression(107, true, 4);
        progression(104, true, 5);
        List<String> medium = Arrays.asList("TOKEN", "WHEELBARROW", "SANDWICH", "PETAL");
        // The pick is random, so the answer is only checked to be one of the medium rebuses.
        assertTrue(medium.contains(play().getGame().getAnswer()));
    }

    /**
     * Only an existing row is updated; with no row for the rebus, nothing changes.
     */
    private void setFound(int idRebus) {
        ContentValues values = new ContentValues();
        values.put("FOUND", true);
        app.getContentResolver().update(PROGRESSION, values, "ID_REBUS = ?", new String[]{String.valueOf(idRebus)});
    }

    @Test
    public void aFoundLevelOfTheHomeListIsReplayedAsFound() throws Exception {
        skipTutorials();
        startAppWith(() -> found(101));
        // Scrolls the list to its second item before the level view is looked up.
        homeList().setSelection(1);
        idle(100);
        homeList().findViewById(0).performClick();

        GameFragment game = waitForRebus();
        assertEquals("SUNFLOWER", game.getGame().getAnswer());
        // Opening a found level marks the game as already found.
        assertTrue(game.getGame().isAlreadyFound());
        answer("SUNFLOWER");
        waitForWinScreen();
        // Replaying keeps SUNFLOWER found, at its first position 0.
        assertEquals("1@0", row(101));
    }

    @Test
    public void theLastRebusEndsTheGameAfterItsBonusThenPlayReplaysIt() throws Exception {
        skipTutorials();
        startAppWith(() -> {
            found(101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111);
            // the rewards of levels 3, 6 and 9 credited as they were reached; level 12's is not yet
            for (int level = 3; level < 12; level += 3) {
                ContentValues reward = new ContentValues();
                reward.put("ID_LOCALE", 1);
                reward.put("CONSUMED", true);
                reward.put("CORRESPONDING_LEVEL", level);
                // Reward rows go through their own content URI under the same base, for locale 1.
                app.getContentResolver().insert(Uri.parse(KRContract.BASE_CONTENT_URI + "/reward_progression"), reward);
            }
        });
        assertEquals("HIPPOPOTAMUS", play().getGame().getAnswer());
        answer("HIPPOPOTAMUS");
        waitUntil("the bonus dialog", () -> dialog(BonusHintsDialog.TAG_BONUS_HINTS_DIALOG) != null);
        // Validating the bonus lets the end-of-game dialog follow.
        dialog(BonusHintsDialog.TAG_BONUS_HINTS_DIALOG).getView().findViewById(R.id.imageViewValidate).performClick();
        waitUntil("the end of game", () -> dialog("dialog_end_of_game") != null);

        dialog("dialog_end_of_game").getView().findViewById(R.id.imageViewClose).performClick();
        idle(500);
        // with every level found, Play replays the last one
        assertEquals("HIPPOPOTAMUS", play().getGame().getAnswer());
    }

    @Test
    public void withEveryLevelFoundAGameOpenedWithoutARebusWinsTheRebusItReplays() throws Exception {
        skipTutorials();
        startAppWith(() -> found(101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112));
        // as the home does when its found list is short of the rebus count
        mainController.get().onDismissHomeFinished(MainActivity.GAME_FRAGMENT);
        answer(waitForRebus().getGame().getAnswer());
        // The win screen then leads back home.
        waitForWinScreen();
        waitForHome();
    }

    @Test
    public void eachTutorialShowsOnceAtItsLevel() throws Exception {
        startApp();
        // Tutorial 0 shows at the first rebus, tutorial 1 once 101 is found, tutorial 2 once 102
        // is found, and none when the same state is played again.
        assertEquals(0, tutorialAfterPlay());
        setFound(101);
        assertEquals(1, tutorialAfterPlay());
        setFound(102);
        assertEquals(2, tutorialAfterPlay());
        assertEquals(-1, tutorialAfterPlay());
        // each tutorial's completion is logged under its own content id
        String events = ShadowLog.getLogsForTag("AppEventsLogger").toString();
        for (String tutorial : new String[] {"tutorial_proposition", "tutorial_hint", "tutorial_share"}) {
            assertTrue(tutorial, events.contains("fb_content_id=" + tutorial));
        }
    }

    /** Plays the next rebus, returns the tutorial shown (or -1), then goes back home. */
    private int tutorialAfterPlay() {
        play();
        // Waits 3.2 s for the tutorial fragment to appear before reading the flag.
        idle(3200);
        int shown = -1;
        if (GameFragment.isTutorialShow) {
            // The tutorial's index comes from the fragment's arguments.
            shown = mainController.get().getFragmentManager().findFragmentByTag(GameFragment.FRAGMENT_TUTORIAL_TAG)
                    .getArguments().getInt(GameFragment.INDEX_TUTORIAL_TO_SHOW_TAG);
            // Back closes the tutorial before backHome leaves the game.
            mainController.get().onBackPressed();
            idle(500);
        }
        backHome();
        return shown;
    }
}

/*
 * Tests the bonus-reward rows of the home list. After every ProfileManager periodicity levels, the
 * list holds a reward row. Once the levels before it are found, tapping that row credits
 * getBonusRewardAmount hints through BonusHintsDialog and writes a consumed REWARD_PROGRESSION row
 * for the reward's level. rewardRows() counts those rows to prove that a second tap writes no
 * second credit. tapRow() scrolls before tapping because the ListView only has child views for
 * visible rows.
 */
package com.lanrevio.kezako.rebus.fragment.home;

import android.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;
import com.lanrevio.kezako.rebus.dialog.BonusHintsDialog;
import com.lanrevio.kezako.rebus.manager.PlayerManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BonusRewardTest extends AppTestCase {

    /** Scrolls the home list to the row and taps it. */
    private void tapRow(int position) {
        ListView list = homeList();
        list.setSelection(position);
        idle(300);
        // getChildAt indexes visible children only, so the list position is offset by the first
        // visible one; e.g. position 4 with first visible 2 is child 2.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.linearLayoutRoot).performClick();
        idle(300);
    }

    private DialogFragment bonusDialog() {
        return dialog(BonusHintsDialog.TAG_BONUS_HINTS_DIALOG);
    }

    private long rewardRows() {
        // Only consumed rows for the first reward count, and that reward's CORRESPONDING_LEVEL is
        // the periodicity.
        return count("REWARD_PROGRESSION", "CONSUMED = ? AND CORRESPONDING_LEVEL = ?", 1, ProfileManager.getBonusRewardPeriodicity());
    }

    @Test
    public void aReachedRewardCreditsTheBonusOnceThenIsRefused() throws Exception {
        skipTutorials();
        MainActivity main = startApp();
        int period = ProfileManager.getBonusRewardPeriodicity();
        int bonus = ProfileManager.getBonusRewardAmount();
        // The first period's rebuses found, as good answers write them; the home list reloads on
        // resume.
        found(101, 102, 103);
        // The old adapter is kept so that the wait can detect the reload by the arrival of a new
        // adapter instance.
        Object levels = homeList().getAdapter();
        mainController.pause().resume();
        // Pausing and resuming the activity makes the home list reload and pick up the rebuses
        // marked found.
        waitUntil("the home list", () -> homeList().getAdapter() != levels);
        int hints = PlayerManager.getHints();

        // Position 0 is the header and levels 1..period sit at positions 1..period, so the reward
        // row is at period + 1; with a period of 3 it is position 4.
        tapRow(period + 1);
        waitUntil("the bonus dialog", () -> bonusDialog() != null);
        assertEquals("+" + bonus, ((TextView) bonusDialog().getView().findViewById(R.id.textViewValueHintsBonus)).getText().toString());
        // The credit is already applied when the dialog appears, before it is validated.
        assertEquals(hints + bonus, PlayerManager.getHints());
        assertEquals(1, rewardRows());
        bonusDialog().getView().findViewById(R.id.imageViewValidate).performClick();
        idle(300);
        // The toasts are compared as the printed list of their texts.
        assertEquals("[+" + bonus + " indices ajoutés !]", toasts().toString());
        waitUntil("the next rebus", () -> game() != null);

        main.onBackPressed();
        waitForHome();
        idle(3500);
        tapRow(period + 1);
        // The second tap only toasts the already-credited message: no dialog opens, and the
        // balance and the row count stay as they were.
        assertEquals("[" + app.getString(R.string.bonusreward_already_credited_feedback) + "]", toasts().toString());
        assertNull(bonusDialog());
        assertEquals(hints + bonus, PlayerManager.getHints());
        assertEquals(1, rewardRows());
    }

    @Test
    public void aRewardNotYetReachedIsIgnored() throws Exception {
        // Without found(), the reward's levels are not found, so tapping the row shows nothing and
        // credits nothing.
        startApp();
        int hints = PlayerManager.getHints();
        tapRow(ProfileManager.getBonusRewardPeriodicity() + 1);
        idle(500);
        assertNull(bonusDialog());
        assertTrue(toasts().isEmpty());
        assertEquals(hints, PlayerManager.getHints());
        assertEquals(0, rewardRows());
    }
}

/*
 * Exercises the in-game hint flow through the real GameFragment. Tapping the hints icon enters
 * hint mode, and tapping a phoneme reveals its word and debits one hint from PlayerManager; the
 * revealed word must still show after leaving and reopening the rebus. hint() tells shown from
 * hidden by the word view's visibility. The tests wait on GameFragment's static isHintsShow and
 * mAnimationInProgress flags because entering and leaving hint mode are animated. A last case
 * drains the balance to zero and follows the no-more-hints dialog into the hints store across
 * activity recreation.
 */
package com.lanrevio.kezako.rebus.fragment.game;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.dialog.HintsStoreDialog;
import com.lanrevio.kezako.rebus.dialog.NoMoreHintDialog;
import com.lanrevio.kezako.rebus.manager.PlayerManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HintsTest extends AppTestCase {

    /** The word shown under a phoneme, or null while it is hidden. */
    private String hint(int index) {
        // Phonemes are addressed by their index in the game's phoneme view list, so index 0 is the
        // first phoneme of the answer.
        TextView word = game().getGame().getArrayListPhonemeView().get(index).getTextView();
        // A word that is laid out but not VISIBLE counts as not hinted and gives null.
        return word.getVisibility() == View.VISIBLE ? word.getText().toString() : null;
    }

    private void tapHints() {
        game().getView().findViewById(R.id.imageViewHints).performClick();
        // The idle lets the click start its animation before callers begin polling the flags.
        idle(300);
    }

    private void waitForHintModeEnd() {
        // Requiring both flags clear means the closing animation has also finished before
        // assertions read the phoneme views.
        waitUntil("the end of hint mode", () -> !GameFragment.isHintsShow && !GameFragment.mAnimationInProgress);
    }

    @Test
    public void aTappedPhonemeShowsItsWordForOneHintAndShowsItAgainOnReopening() throws Exception {
        skipTutorials();
        MainActivity main = startApp();
        int hints = PlayerManager.getHints();
        play();

        tapHints();
        // Hint mode counts as entered only once the opening animation is over, so the following
        // phoneme tap lands in hint mode.
        waitUntil("hint mode", () -> GameFragment.isHintsShow && !GameFragment.mAnimationInProgress);
        tapPhoneme(0);
        waitForHintModeEnd();
        assertEquals("SUN", hint(0));
        // Only the tapped phoneme is revealed; its neighbour stays hidden.
        assertEquals(null, hint(1));
        assertEquals(hints - 1, PlayerManager.getHints());
        // The on-screen counter must match the debited balance, e.g. a balance of 3 shows "2"
        // after one hint.
        assertEquals(String.valueOf(hints - 1), ((TextView) game().getView().findViewById(R.id.textViewHintsCounter)).getText().toString());

        // Going home and playing again reopens the same unanswered rebus, so these assertions show
        // the reveal and the debit were kept.
        main.onBackPressed();
        waitForHome();
        play();
        assertEquals("SUN", hint(0));
        assertEquals(null, hint(1));
        assertEquals(hints - 1, PlayerManager.getHints());
    }

    @Test
    public void aPhonemeThatDisallowsHintsCannotBeHinted() throws Exception {
        skipTutorials();
        startApp();
        // Found in the first three and last two places, so CATALOG (CAT A LOG, where A disallows
        // hints) comes next whether POSITION sorts as text or as a number.
        found(101, 102, 103, 111, 112);
        int hints = PlayerManager.getHints();
        play();
        assertEquals("CATALOG", game().getGame().getAnswer());

        tapHints();
        waitUntil("hint mode", () -> GameFragment.isHintsShow && !GameFragment.mAnimationInProgress);
        tapPhoneme(1);
        // A refused tap changes no flag that could be waited on, so a fixed idle is used; hint
        // mode still on and the balance unchanged prove the refusal.
        idle(500);
        assertTrue(GameFragment.isHintsShow);
        assertEquals(null, hint(1));
        assertEquals(hints, PlayerManager.getHints());

        // A hintable phoneme in the same session ends hint mode and costs exactly one hint.
        tapPhoneme(2);
        waitForHintModeEnd();
        assertEquals("LOG", hint(2));
        assertEquals(hints - 1, PlayerManager.getHints());
    }

    @Test
    public void withNoHintLeftHintsStayAtZeroAndTheNoMoreHintsDialogOpensTheStore() throws Exception {
        skipTutorials();
        startApp();
        // Debiting the whole balance brings it to zero; a further debit of 1 returns false and
        // leaves the balance at 0 rather than negative.
        PlayerManager.debitHints(PlayerManager.getHints());
        assertFalse(PlayerManager.debitHints(1));
        assertEquals(0, PlayerManager.getHints());
        play();

        tapHints();
        // With no hint left, tapping the icon opens the dialog instead of entering hint mode.
        assertFalse(GameFragment.isHintsShow);
        DialogFragment noMoreHints = dialog(NoMoreHintDialog.TAG_NO_MORE_HINT_DIALOG);
        assertTrue(noMoreHints.getDialog().isShowing());
        // the dialogs stay open across a rotation
        recreate();
        // Recreation builds a new fragment instance, so the dialog is looked up again by its tag.
        noMoreHints = dialog(NoMoreHintDialog.TAG_NO_MORE_HINT_DIALOG);
        assertTrue(noMoreHints.getDialog().isShowing());
        noMoreHints.getView().findViewById(R.id.imageViewValidate).performClick();
        idle(300);
        DialogFragment store = dialog(HintsStoreDialog.TAG_HINTS_STORE_DIALOG);
        assertTrue(store.getDialog().isShowing());
        // Validating swaps the dialogs: the store is shown and the no-more-hints fragment is
        // removed.
        assertFalse(noMoreHints.isAdded());
        recreate();
        assertTrue(dialog(HintsStoreDialog.TAG_HINTS_STORE_DIALOG).getDialog().isShowing());
        // Opening the store by itself credits nothing.
        assertEquals(0, PlayerManager.getHints());
    }
}

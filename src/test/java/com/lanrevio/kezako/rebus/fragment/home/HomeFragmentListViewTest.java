/*
 * Checks the home list after rebuses 101–103 are marked found before startup. The list holds a
 * header at position 0, levels from position 1, and a Reward row after each periodicity block.
 * Each row has a per-level view, looked up by the level's id, whose tag holds the rebus id of a
 * found level and whose enabled state marks the levels that can be played.
 */
package com.lanrevio.kezako.rebus.fragment.home;

import android.widget.ListView;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;
import com.lanrevio.kezako.rebus.model.Level;
import com.lanrevio.kezako.rebus.model.Reward;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeFragmentListViewTest extends AppTestCase {

    @Test
    public void theListShowsFoundCurrentAndLockedLevelsAndARewardRowAfterEachPeriod() throws Exception {
        startAppWith(() -> found(101, 102, 103));
        ListView list = homeList();
        int periodicity = ProfileManager.getBonusRewardPeriodicity();

        // the header, then the levels with a reward row after every period
        assertEquals(1, ((Level) list.getItemAtPosition(1)).getLevel());
        assertTrue(list.getItemAtPosition(periodicity + 1) instanceof Reward);
        // Level numbering resumes at periodicity + 1 after the reward row, so a reward takes a
        // list position but no level number.
        assertEquals(periodicity + 1, ((Level) list.getItemAtPosition(periodicity + 2)).getLevel());

        list.setSelection(1);
        idle(100);
        // With three levels found, ids 0 to 2 are found, id 3 is the current level and id 4 is
        // locked.
        TextView found = list.findViewById(0), current = list.findViewById(3), locked = list.findViewById(4);
        // The found level's tag is the rebus it opens, 101 for the first.
        assertEquals(101, found.getTag());
        assertNull(current.getTag());
        // The current level has no rebus tag yet but is enabled, while the level after it is
        // disabled.
        assertTrue(current.isEnabled());
        assertFalse(locked.isEnabled());
    }
}

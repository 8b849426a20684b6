/*
 * Keeps the player's hint balance in the player preferences, starting from
 * ProfileManager.getInitialHints() when nothing is stored. A debit checks the balance first and
 * writes nothing when it is too low; a credit always adds.
 */
package com.lanrevio.kezako.rebus.manager;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;

/**
 *
 * Class managing Player informations
 */

public class PlayerManager
{
    private static final String HINTS_PREF = "hints";

    public static int getHints()
    {
        return AppController.prefsPlayer.getInt(HINTS_PREF, ProfileManager.getInitialHints());
    }

    public static boolean canDebitHints(final int pValueToDebit)
    {
        return getHints() >= pValueToDebit;
    }

    public static boolean debitHints(final int pValueToSubstract)
    {
        // Example: with a balance of 3, debiting 4 returns false and the balance stays 3.
        // Otherwise the result is commit's success flag.
        return canDebitHints(pValueToSubstract) ? AppController.editorPlayer.putInt(HINTS_PREF, getHints() - pValueToSubstract).commit() : false;
    }

    public static void creditHints(final int pValueToAdd)
    {
        AppController.editorPlayer.putInt(HINTS_PREF, getHints() + pValueToAdd).commit();
    }
}

package com.lanrevio.kezako.rebus.common.crosspromo;

import com.google.gson.Gson;
import com.lanrevio.kezako.rebus.common.tag.Tag;
import com.lanrevio.kezako.rebus.common.tag.TagsManager;
import com.lanrevio.kezako.rebus.util.AppUtils;

/**
 * At most one cross promotion is displayed per app session: the lock is set when the dialog shows
 * and cleared when the player leaves the app.
 */
public class CrossPromoManager {

    private static boolean sCrossPromoDisplayed = false;

    /**
     * The first promotion of the saved tags whose app is not installed, or null when one was
     * already displayed in this session or none is left.
     */
    public static CrossPromo getCrossPromo() {
        if (!sCrossPromoDisplayed) {
            Tag tag = new Gson().fromJson(TagsManager.getTags(), Tag.class);
            if (tag != null && tag.getCrossPromos() != null) {
                for (CrossPromo crossPromo : tag.getCrossPromos()) {
                    if (!AppUtils.isAppInstalled(crossPromo.getPackageName())) {
                        return crossPromo;
                    }
                }
            }
        }
        return null;
    }

    public static void lockDisplayedCrossPromo() {
        sCrossPromoDisplayed = true;
    }

    public static void unlockDisplayedCrossPromo() {
        sCrossPromoDisplayed = false;
    }
}

package com.lanrevio.kezako.rebus.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each asset font once; every custom text view asks for its face from its constructor.
 */
public class Typefaces {

    private static final HashMap<String, Typeface> sCache = new HashMap<>();

    /**
     * Returns null when the font can't be loaded, so the caller keeps the default face.
     */
    public static synchronized Typeface get(Context c, String assetPath) {
        if (!sCache.containsKey(assetPath)) {
            try {
                sCache.put(assetPath, Typeface.createFromAsset(c.getAssets(), assetPath));
            } catch (Exception e) {
                AppLog.e("Could not get typeface '" + assetPath + "': " + e.getMessage());
                return null;
            }
        }
        return sCache.get(assetPath);
    }
}

/*
 * Launches the app from the splash screen and opens the home screen, saving a PNG of each. It
 * prints the tags server URL, the game locale, the selected profile name or "none", the hint
 * count, and each level and bonus reward row of the home list. It asserts nothing; it only prints
 * and writes files.
 */
package com.lanrevio.kezako.rebus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import com.lanrevio.kezako.rebus.common.profile.ProfileManager;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.manager.PlayerManager;
import com.lanrevio.kezako.rebus.model.Level;
import com.lanrevio.kezako.rebus.model.Reward;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README): the app as a user starts it, with the tags server stand-in, until the home
 * list shows; screenshots go to target/. Not part of the test run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("Tags server stand-in: " + sTagsServer.getUrl());
        SplashScreen splash = launch();
        idle(300);
        screenshot(splash, "target/start-splash.png");

        MainActivity main = openHome(splash);
        idle(2000);
        screenshot(main, "target/start-home.png");

        System.out.println("Locale: " + GameSettingsManager.getGameLocale().getIso()
                + ", profile: " + (ProfileManager.profileIsSelected() ? ProfileManager.getName() : "none")
                + ", hints: " + PlayerManager.getHints());
        // The home adapter mixes Level and Reward items; items of any other type are skipped.
        ListAdapter items = homeList().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItem(i);
            if (item instanceof Level) {
                System.out.println("Level " + ((Level) item).getLevel());
            } else if (item instanceof Reward) {
                System.out.println("  bonus reward after level " + ((Reward) item).getCorrespondingLevel()
                        + " (+" + ((Reward) item).getBonusRewardAmount() + " hints)");
            }
        }
    }

    /**
     * Draws the window's decor view into an ARGB_8888 bitmap of its current size and writes it as
     * a PNG. The view must already be laid out, since a zero width or height makes createBitmap
     * throw, and the target directory must exist, or FileOutputStream throws.
     */
    private void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }
}

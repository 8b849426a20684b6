/*
 * The code looks up some resources by a name it builds at run time. This test looks up each family
 * of such names. The AppUtils lookups are checked against -1, while assertFound checks against the
 * 0 that Resources.getIdentifier gives for a missing name. The common data asset is then parsed
 * with Gson so that names derived from its locales and phonemes are checked too, and each
 * phoneme's raw resource is also parsed as SVG.
 */
package com.lanrevio.kezako.rebus.util;

import android.content.res.Resources;

import com.caverock.androidsvg.SVG;
import com.google.gson.Gson;
import com.lanrevio.kezako.rebus.AppTestCase;
import com.lanrevio.kezako.rebus.model.json.DataJson;
import com.lanrevio.kezako.rebus.model.json.LocaleJson;
import com.lanrevio.kezako.rebus.model.json.PhonemeJson;
import com.lanrevio.kezako.rebus.task.LoadGameDataTask;

import org.junit.Test;

import java.io.InputStreamReader;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Every resource name the code builds at run time resolves.
 */
public class ResourcesByNameTest extends AppTestCase {

    private void assertFound(String type, String name) {
        Resources res = app.getResources();
        // The message names the type and name, so a failure shows which resource is missing.
        assertNotEquals(type + " " + name, 0, res.getIdentifier(name, type, app.getPackageName()));
    }

    @Test
    public void namesBuiltByTheCodeResolve() throws Exception {
        // Indices 0 to 11, appended to each id, e.g. "language11".
        for (int i = 0; i < 12; i++) {
            for (String id : new String[]{"frameLayoutPhoneme", "questionMarkPhoneme", "language"}) {
                assertNotEquals(id + i, -1, AppUtils.getIdResourceIdentifier(id + i));
            }
        }
        for (String id : new String[]{"settingsRow0", "settingsRow1", "settingsRow2", "textViewHintStr", "textViewQuestionMark",
                "imageViewArrow", "imageViewValidateAnswer", "imageViewShop", "imageViewSound", "imageViewRate",
                "imageViewLangue", "imageViewInvite", "imageViewContact"}) {
            assertNotEquals(id, -1, AppUtils.getIdResourceIdentifier(id));
        }
        // Level colours are numbered 1 to 8, e.g. "backgroundGameColorTop8".
        for (int i = 1; i <= 8; i++) {
            for (String color : new String[]{"backgroundLevelColor", "backgroundGameColorTop", "backgroundGameColorBottom", "backgroundWinPatter"}) {
                assertNotEquals(color + i, -1, AppUtils.getIdColorIdentifier(color + i));
            }
        }
        assertNotEquals(-1, AppUtils.getIdColorIdentifier("textColorHint"));
        for (String drawable : new String[]{"btn_validate_answer", "ic_tuto_arrow_answer", "ic_tuto_arrow_hints", "ic_tuto_arrow_share",
                "background_tutorial_answer_orange", "background_tutorial_hints_yellow", "background_tutorial_share_blue",
                "ic_settings_sound", "ic_settings_sound_off", "ic_settings_langue_autre"}) {
            assertNotEquals(drawable, -1, AppUtils.getIdDrawableIdentifier(drawable));
        }
        for (String drawable : new String[]{"bg_toast_pack1", "bg_toast_information", "bg_toast_error",
                "ic_settings_store", "ic_settings_rate", "ic_settings_fb", "ic_settings_contact"}) {
            assertFound("drawable", drawable);
        }
        for (String setting : new String[]{"store", "sound", "rate", "locale", "appinvite", "contact"}) {
            assertFound("string", "settings_" + setting + "_title");
        }

        DataJson common = new Gson().fromJson(new InputStreamReader(app.getAssets().open(LoadGameDataTask.DATA_COMMON_PATH)), DataJson.class);
        for (LocaleJson locale : common.getLocaleData()) {
            // Only the part after the last hyphen names the drawable, lowercased: "fr-CA" gives
            // "ic_settings_langue_ca" and "fr" gives "ic_settings_langue_fr".
            String[] iso = locale.getIso().split("-");
            assertFound("drawable", "ic_settings_langue_" + iso[iso.length - 1].toLowerCase());
        }
        for (PhonemeJson phoneme : common.getPhonemeData()) {
            assertFound("raw", "s" + phoneme.getSymbol());
            // Beyond existing, the raw resource must parse as SVG into a non-null object.
            assertNotNull(SVG.getFromResource(app.getResources(), app.getResources().getIdentifier("s" + phoneme.getSymbol(), "raw", app.getPackageName())));
        }
    }
}

/*
 * Keeps game settings in the app SharedPreferences: the chosen game locale, stored as Gson JSON of
 * a LocaleJson, and a sound-effects toggle. getGameLocale parses the JSON again on every call, so
 * the id getters parse it twice when a locale exists. setDefaultGameLocale stores a locale from a
 * supplied list only when none is stored yet.
 */
package com.lanrevio.kezako.rebus.manager;

import com.google.gson.Gson;
import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.model.json.LocaleJson;

import java.util.ArrayList;
import java.util.Locale;

public class GameSettingsManager
{
    private static final String LOCALE_GAME_PREF = "settings_locale_game";
    private static final String SOUND_EFFECTS_STATE_PREF = "sound_effects_state";

    /**
     * Returned by the id getters when no locale has been stored.
     */
    public static final int INVALID_LOCALE_ID = -1;

    public static LocaleJson getGameLocale()
    {
        LocaleJson localeGame = null;
        Gson gson = null;
        // With no stored JSON, this returns null instead of a default locale.
        if (AppController.prefsApp.getString(LOCALE_GAME_PREF, null) != null)
        {
            gson = new Gson();
            localeGame = gson.fromJson(AppController.prefsApp.getString(LOCALE_GAME_PREF, null), LocaleJson.class);
        }
        return localeGame;
    }

    public static boolean setGameLocale(final LocaleJson pLocaleJson)
    {
        Gson gson = new Gson();
        // Stores the whole object as JSON, so every field Gson serializes comes back from
        // getGameLocale; the result is commit's success flag.
        return AppController.editorApp.putString(LOCALE_GAME_PREF, gson.toJson(pLocaleJson)).commit();
    }

    public static int getIdGameLocale()
    {
        return (getGameLocale() == null) ? INVALID_LOCALE_ID : getGameLocale().getId();
    }

    public static int getBaseIdGameLocale()
    {
        return (getGameLocale() == null) ? INVALID_LOCALE_ID : getGameLocale().getIdBase();
    }

    // Picks the locale matching the device language and country, else the device language, else English
    public static void setDefaultGameLocale(final ArrayList<LocaleJson> pListLocales)
    {
        // An already stored locale, whether chosen by the player or set earlier, is left
        // unchanged.
        if (getGameLocale() == null)
        {
            String deviceLanguageISO2 = Locale.getDefault().getLanguage();
            String deviceCountryISO2= Locale.getDefault().getCountry();
            String[] languageCountryISO2 = null;
            String languageISO2 = null;
            String countryISO2 = null;

            LocaleJson secondDeviceLocale = null;
            LocaleJson firstDefaultLocale = null;

            for(LocaleJson localeJson : pListLocales)
            {
                // "fr-FR" splits into language and country and needs both to match the device,
                // ignoring case; the first exact match is stored at once. "fr" splits into a
                // single part.
                languageCountryISO2 = localeJson.getIso().split("-");
                if (languageCountryISO2.length == 2)
                {
                    languageISO2 = languageCountryISO2[0];
                    countryISO2 = languageCountryISO2[1];
                    if (languageISO2.equalsIgnoreCase(deviceLanguageISO2) && countryISO2.equalsIgnoreCase(deviceCountryISO2))
                    {
                        setGameLocale(localeJson);
                        return;
                    }
                }
                else if (languageCountryISO2.length == 1)
                {
                    languageISO2 = languageCountryISO2[0];
                    if (languageISO2.equalsIgnoreCase("en"))
                    {
                        // The loop overwrites this, so the last "en" entry in the list wins; the
                        // same holds for the language match below.
                        firstDefaultLocale = localeJson;
                    }
                    if (languageISO2.equalsIgnoreCase(deviceLanguageISO2))
                    {
                        secondDeviceLocale = localeJson;
                    }
                }
            }
            // A language-only match is preferred over English. Example: on a de_AT device with
            // [fr-FR, de, en], "de" is chosen. If neither exists, nothing is stored and
            // getGameLocale stays null.
            if(secondDeviceLocale != null)
            {
                setGameLocale(secondDeviceLocale);
            }
            else if (firstDefaultLocale != null)
            {
                setGameLocale(firstDefaultLocale);
            }
        }
    }

    public static boolean getSoundEffectsState()
    {
        // Sound effects count as on until the player changes them.
        return AppController.prefsApp.getBoolean(SOUND_EFFECTS_STATE_PREF, true);
    }

    public static boolean changeSoundEffectsState()
    {
        // Writes the opposite of the current state, then reads it back, so the new state is
        // returned.
        AppController.editorApp.putBoolean(SOUND_EFFECTS_STATE_PREF, !getSoundEffectsState()).commit();
        return getSoundEffectsState();
    }
}

/*
 * Sends app events to Facebook App Events through AppEventsLogger, covering app activation,
 * tutorial steps, achievements, answers, levels, credit spending and purchases. Most public
 * methods fill a Bundle and pass it to sendAppEventFb, which chooses the logEvent overload by
 * whether parameters and a value are present. logPurchase chains into logFirstPurchase. A boolean
 * in the app preferences makes the payment-info event go out only on the first purchase that
 * reaches it.
 */
package com.lanrevio.kezako.rebus.manager;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;

import java.math.BigDecimal;
import java.util.Currency;

/**
 *
 * Class managing FacebookAnalytics report
 */

public class FacebookAnalyticsManager
{
    /**
     * Preference key for the flag that logFirstPurchase sets after sending its event; because it
     * persists, later purchases skip that event.
     */
    private static final String FIRST_PURCHASE_LOGGED_PREF = "first_purchase_logged";

    public static void activateApp(Activity pActivity)
    {
        AppEventsLogger.activateApp(pActivity);
    }

    public static void deactivateApp(Activity pActivity)
    {
        AppEventsLogger.deactivateApp(pActivity);
    }

    /**
     * Log an app event with the specified name, using the value to sum and the parameters only when they are set.
     * @param eventFb
     * @param valueToSum
     * @param parameters
     */
    private static void sendAppEventFb(final String eventFb, final double valueToSum, final Bundle parameters)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(AppController.getInstance());
        // A value of 0 is treated as "no value", so a real sum of zero is never attached to an
        // event.
        if(parameters == null && valueToSum == 0)
        {
            logger.logEvent(eventFb);
        }
        else if(parameters == null && valueToSum != 0)
        {
            logger.logEvent(eventFb, valueToSum);
        }
        else if(parameters != null && valueToSum == 0)
        {
            logger.logEvent(eventFb, parameters);
        }
        else
        {
            logger.logEvent(eventFb, valueToSum, parameters);
        }
    }
    /**
     * Log an app event with the specified name and a set of parameters, without value to sum.
     * @param eventFb
     * @param parameters
     */
    private static void sendAppEventFb(final String eventFb, final Bundle parameters)
    {
        sendAppEventFb(eventFb, 0, parameters);
    }

    public static void logTutorialHint()
    {
        // The three tutorial methods share one standard event name and differ only in
        // fb_content_id; fb_success "1" marks the step as completed.
        Bundle parameters = new Bundle(2);
        parameters.putString("fb_content_id", "tutorial_hint");
        parameters.putString("fb_success", "1");
        sendAppEventFb("fb_mobile_tutorial_completion", parameters);
    }

    public static void logTutorialShare()
    {
        Bundle parameters = new Bundle(2);
        parameters.putString("fb_content_id", "tutorial_share");
        parameters.putString("fb_success", "1");
        sendAppEventFb("fb_mobile_tutorial_completion", parameters);
    }

    public static void logTutorialProposition()
    {
        Bundle parameters = new Bundle(2);
        parameters.putString("fb_content_id", "tutorial_proposition");
        parameters.putString("fb_success", "1");
        sendAppEventFb("fb_mobile_tutorial_completion", parameters);
    }

    public static void logEngagedUser()
    {
        Bundle parameters = new Bundle(1);
        parameters.putString("fb_description", "engaged_user");
        sendAppEventFb("fb_mobile_achievement_unlocked", parameters);
    }

    public static void logProposedAnswer(final String answer)
    {
        Bundle parameters = new Bundle(1);
        // The answer text is sent as given, so each distinct answer becomes its own parameter
        // value.
        parameters.putString("answer", answer);
        sendAppEventFb("ProposedAnswer", parameters);
    }

    public static void logSucceeedAnswer(final String answer)
    {
        Bundle parameters = new Bundle(1);
        parameters.putString("answer", answer);
        sendAppEventFb("SucceedAnswer", parameters);
    }

    public static void logPurchase(final String inAppItemId, final float price, final String currency)
    {
        // Skips both the purchase and the first-purchase events when the cached price is 0 or no
        // currency was cached, which is what getPriceFromCache and getCurrencyFromCache return
        // before cacheSkuDetails has run for the product.
        if (price == 0 || currency == null) {
            return;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(AppController.getInstance());
        // The float is widened to double before BigDecimal.valueOf, so 0.99f is sent as
        // 0.9900000095367432. Currency.getInstance throws IllegalArgumentException for a code that
        // is not ISO 4217.
        logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
        logFirstPurchase(inAppItemId, price, currency);
    }

    public static void logFirstPurchase(final String inAppItemId, final float price, final String currency)
    {
        // Unlike logPurchase, this public method does not check the price or the currency itself.
        boolean firstLogged = AppController.prefsApp.getBoolean(FIRST_PURCHASE_LOGGED_PREF, false);
        if (!firstLogged) {
            Bundle parameters = new Bundle(1);
            parameters.putString("fb_success", "1");
            parameters.putString("fb_content_id", inAppItemId);
            parameters.putString("fb_content_type", "in-app");
            parameters.putString("fb_currency", currency);
            parameters.putInt("fb_num_items", 1);
            sendAppEventFb("fb_mobile_add_payment_info", price, parameters);
            // The flag is written only after the event is sent, and commit writes it
            // synchronously.
            AppController.editorApp.putBoolean(FIRST_PURCHASE_LOGGED_PREF, true).commit();
        }
    }

    public static void logLevelAchieved(final int levelPosition, final int levelIdBackend, final int countJoker)
    {
        Bundle parameters = new Bundle(1);
        // Requires a stored game locale, since getGameLocale returns null otherwise. A label looks
        // like "Level 3 - fr-FR".
        parameters.putString("fb_level", String.format("Level %d - %s", levelPosition, GameSettingsManager.getGameLocale().getIso()));
        parameters.putString("identifier", String.valueOf(levelIdBackend));
        parameters.putInt("position", levelPosition);
        parameters.putInt("jokers", countJoker);
        sendAppEventFb("fb_mobile_level_achieved", parameters);
    }

    private static void logSpendCredit(final String contentId, final int credit)
    {
        Bundle parameters = new Bundle(2);
        parameters.putString("fb_content_id", contentId);
        parameters.putString("fb_content_type", "currency");
        // The credit count becomes the value to sum; with credit 1, the overload with both value
        // and parameters is used.
        sendAppEventFb("fb_mobile_spent_credits", credit, parameters);
    }

    public static void logSpendHintCredit()
    {
        logSpendCredit("hint", 1);
    }

    public static void logActivateProfile()
    {
        Bundle parameters = new Bundle(1);
        parameters.putString("profile", ProfileManager.getName());
        sendAppEventFb("ActivateProfile", parameters);
    }
}

/*
 * Static facade over the Facebook AppEventsLogger for game analytics. onCreate must run first: it
 * touches MCSFacebook.instance() and creates the shared logger, and every event method
 * dereferences that logger, so calling one earlier throws NullPointerException. onPause and
 * onResume report app deactivation and activation with the SDK's application id. Event methods
 * pack their values into a Bundle under fixed keys and log them under an event name.
 */
package com.my.mcsocial;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEvents {
    /**
     * Shared by all event methods; null until onCreate.
     */
    static AppEventsLogger logger = null;

    public static void onCreate(Context context) {
        MCSFacebook.instance();
        logger = AppEventsLogger.newLogger(context);
    }

    public static void onPause(Context context) {
        AppEventsLogger.deactivateApp(context, FacebookSdk.getApplicationId());
    }

    public static void onResume(Context context) {
        AppEventsLogger.activateApp(context, FacebookSdk.getApplicationId());
    }

    public static void playerLevel(int level) {
        Bundle params = new Bundle();
        // The level is stored as a decimal string, so 12 becomes "12".
        params.putString("LEVEL", Integer.toString(level));
        logger.logEvent("fb_mobile_level_achieved", params);
    }

    public static void heroCount(int count) {
        Bundle params = new Bundle();
        params.putString("heroCount", Integer.toString(count));
        logger.logEvent("heroCount", params);
    }

    public static void vipLevel(int level) {
        Bundle params = new Bundle();
        params.putString("LEVEL", Integer.toString(level));
        logger.logEvent("vipLevel", params);
    }

    public static void defeatFirstBoss(int level) {
        logger.logEvent("defeatedFirstBoss");
    }

    public static void completedPVELevel(int level) {
        Bundle params = new Bundle();
        params.putString("level", Integer.toString(level));
        logger.logEvent("completedPVELevel", params);
    }

    public static void completeTutorial() {
        Bundle params = new Bundle();
        params.putString("SUCCESS", "True");
        logger.logEvent("fb_mobile_tutorial_completion", params);
    }

    public static void fbConnect(int level) {
        logger.logEvent("fbConnect");
    }

    public static void subscription() {
        logger.logEvent("subscription");
    }

    public static void purchase(float price, String currency) {
        // Going through Float.toString keeps the short decimal form: 0.99f gives BigDecimal 0.99,
        // whereas new BigDecimal(0.99f) would carry the binary float error. Currency.getInstance
        // throws IllegalArgumentException for a code that is not ISO 4217.
        logger.logPurchase(new BigDecimal(Float.toString(price)), Currency.getInstance(currency));
    }

    public static void purchaseCustom(String key, int paymentNumber, int level, float price, String currency) {
        Bundle params = new Bundle();
        params.putInt("PaymentNumber", paymentNumber);
        params.putInt("Level", level);
        params.putFloat("valueToSum", price);
        params.putString("Currency", currency);
        // The value to sum goes through the float's string so that 0.99f is logged as 0.99 rather
        // than 0.9900000095367432; the same price is also stored in the bundle as a float.
        logger.logEvent(key, Double.parseDouble(Float.toString(price)), params);
    }
}

// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/** Records every event (and app activation) as a Bundle: "_eventName", "_valueToSum" (purchases, events with a value), "_appId" (activations) and its parameters. */
public class AppEventsLogger {
    private static final List<Bundle> events = new ArrayList<>();

    /**
     * The context is ignored in this stub; the real SDK reads the application id from it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context, String applicationId) {
        record("fb_mobile_activate_app", null, app(applicationId));
    }

    public static void deactivateApp(Context context, String applicationId) {
        record("fb_mobile_deactivate_app", null, app(applicationId));
    }

    private static Bundle app(String applicationId) {
        final Bundle app = new Bundle();
        app.putString("_appId", applicationId);
        return app;
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        final Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        record("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
    }

    public static synchronized List<Bundle> getRecordedEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized void clearRecordedEvents() {
        events.clear();
    }

    /**
     * Events only go into the in-memory list in this stub; the real logger queues them and sends
     * them to Facebook's servers.
     */
    private static synchronized void record(String eventName, Double valueToSum, Bundle parameters) {
        final Bundle event = parameters != null ? new Bundle(parameters) : new Bundle();
        event.putString("_eventName", eventName);
        if (valueToSum != null)
            event.putDouble("_valueToSum", valueToSum);
        events.add(event);
    }
}

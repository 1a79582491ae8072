// Stand-in for the MRGS SDK's MRGService (service SDK): configuration, current activity, push clicks, recorded analytics.
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRGService {
    public static final String NOTIFICATION_ID = "MRGSNotificationId";

    private static final MRGService sInstance = new MRGService();
    private static final List<List<Object>> sRecorded = Collections.synchronizedList(new ArrayList<List<Object>>());
    private static Context sAppContext;

    private Activity mCurrentActivity;
    private MRGSPushNotificationHandler.MRGSPushNotificationDelegate mPushDelegate;
    private final Map<Integer, MRGSPushNotification> mServerPushes = new HashMap<Integer, MRGSPushNotification>();
    private Integer mClickedId;

    public static MRGService instance() {
        return sInstance;
    }

    public static void service(Context context, final MRGSServerData.MRGSServerDataDelegate delegate, String appId, String prefix) {
        sAppContext = context.getApplicationContext();
        record("service", appId, prefix);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.loadServerDataDidFinished(MRGSServerData.serverData);
                delegate.loadPromoBannersDidFinished(MRGSServerData.promoBanners);
            }
        });
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return sAppContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The analytics calls made so far, each as its name followed by its arguments. */
    public static List<List<Object>> recorded() {
        synchronized (sRecorded) {
            return new ArrayList<List<Object>>(sRecorded);
        }
    }

    static void record(Object... call) {
        sRecorded.add(Arrays.asList(call));
    }

    public void initPush(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        mPushDelegate = delegate;
        reportClick();
    }

    /** The push server delivers a notification to this device. */
    public void receiveServerPush(int id, String title, String message) {
        mServerPushes.put(id, new MRGSPushNotification(id, title, message, 0));
        if (mPushDelegate != null)
            mPushDelegate.receivedNotification(id, title, message, false);
    }

    public void onStart(Activity activity) {
        mCurrentActivity = activity;
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(NOTIFICATION_ID))
            return;
        mClickedId = intent.getIntExtra(NOTIFICATION_ID, 0);
        intent.removeExtra(NOTIFICATION_ID);
        reportClick();
    }

    /** Hands the kept notification click to the delegate of its kind once that is set (a cold start sets it later). */
    void reportClick() {
        if (mClickedId == null)
            return;
        int id = mClickedId;
        MRGSPushNotification push = MRGSLocalPushService.getDeliveredPush(id);
        if (push != null && MRGSLocalPushService.getDelegate() != null) {
            mClickedId = null;
            MRGSLocalPushService.getDelegate().clickOnNotification(id, push.getTitle(), push.getMessage(), true);
        } else if (push == null && mPushDelegate != null) {
            mClickedId = null;
            push = mServerPushes.remove(id);
            mPushDelegate.clickOnNotification(id, push != null ? push.getTitle() : "", push != null ? push.getMessage() : "", false);
        }
    }

    public void onStop(Activity activity) {
        if (mCurrentActivity == activity)
            mCurrentActivity = null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void flurryEvent(String name) {
        record("flurryEvent", name);
    }

    public void flurryEvent(String name, Map<String, String> params) {
        record("flurryEvent", name, params);
    }

    public void flurryEventStart(String name, Map<String, String> params) {
        record("flurryEventStart", name, params);
    }

    public void flurryEventStop(String name, Map<String, String> params) {
        record("flurryEventStop", name, params);
    }

    public void sendGAEvent(String category, String action, String label, long value) {
        record("sendGAEvent", category, action, label, value);
    }

    public void sendGAScreen(String name) {
        record("sendGAScreen", name);
    }

    public void sendGASocEvent(String network, String action, String target) {
        record("sendGASocEvent", network, action, target);
    }

    public void sendGATimings(String category, long interval, String name, String label) {
        record("sendGATimings", category, interval, name, label);
    }

    public void sendAFEvent(String key, String value) {
        record("sendAFEvent", key, value);
    }

    public static void sendHandleException(String description) {
        record("sendHandleException", description);
    }

    public static void sendHandleException(String description, String priority) {
        record("sendHandleException", description, priority);
    }

    public static void markUserAsCheater(int value, int serverValue) {
        record("markUserAsCheater", value, serverValue);
    }

    public static void markUserAsCheater(int value, int serverValue, String reason) {
        record("markUserAsCheater", value, serverValue, reason);
    }
}

// Stand-in for the MRGS SDK's MRGSLocalPushService (service SDK): keeps local pushes and delivers each when due.
package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class MRGSLocalPushService {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Map<Integer, MRGSPushNotification> sScheduled = new LinkedHashMap<Integer, MRGSPushNotification>();
    private static final Map<Integer, MRGSPushNotification> sDelivered = new LinkedHashMap<Integer, MRGSPushNotification>();
    private static MRGSPushNotificationHandler.MRGSPushNotificationDelegate sDelegate;

    public static void setDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        sDelegate = delegate;
        MRGService.instance().reportClick();
    }

    static MRGSPushNotificationHandler.MRGSPushNotificationDelegate getDelegate() {
        return sDelegate;
    }

    public static synchronized void addLocalPush(final MRGSPushNotification push) {
        removeLocalPush(push.getId());
        sScheduled.put(push.getId(), push);
        sHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                deliver(push);
            }
        }, push, android.os.SystemClock.uptimeMillis() + Math.max(0L, push.getTime() * 1000L - System.currentTimeMillis()));
    }

    private static void deliver(MRGSPushNotification push) {
        synchronized (MRGSLocalPushService.class) {
            sScheduled.remove(push.getId());
            sDelivered.put(push.getId(), push);
        }
        if (sDelegate != null)
            sDelegate.receivedNotification(push.getId(), push.getTitle(), push.getMessage(), true);
    }

    public static synchronized void removeLocalPush(int id) {
        MRGSPushNotification push = sScheduled.remove(id);
        if (push != null)
            sHandler.removeCallbacksAndMessages(push);
    }

    public static synchronized MRGSPushNotification getLocalPush(int id) {
        return sScheduled.get(id);
    }

    public static synchronized MRGSList getAllLocalPushes() {
        MRGSList list = new MRGSList();
        list.addAll(sScheduled.values());
        return list;
    }

    static synchronized MRGSPushNotification getDeliveredPush(int id) {
        return sDelivered.get(id);
    }
}

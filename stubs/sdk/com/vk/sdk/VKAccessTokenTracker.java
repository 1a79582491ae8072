// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class VKAccessTokenTracker {
    private static final List<VKAccessTokenTracker> trackers = new CopyOnWriteArrayList<>();

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        trackers.add(this);
    }

    static void notifyChanged(VKAccessToken oldToken, VKAccessToken newToken) {
        for (VKAccessTokenTracker tracker : trackers)
            tracker.onVKAccessTokenChanged(oldToken, newToken);
    }
}

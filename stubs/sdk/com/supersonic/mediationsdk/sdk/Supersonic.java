// Stand-in for the Supersonic SDK (ad service): tells availability and plays a rewarded video to its listener.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {
    private static final Supersonic sInstance = new Supersonic();

    private RewardedVideoListener listener;
    private boolean available;
    private boolean playing;

    public static Supersonic getInstance() {
        return sInstance;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
        listener.onRewardedVideoInitSuccess();
        listener.onVideoAvailabilityChanged(available);
    }

    public boolean isRewardedVideoAvailable() {
        return available;
    }

    /** The ad network has (or no longer has) a video to show. */
    public void setRewardedVideoAvailable(boolean available) {
        this.available = available;
        if (listener != null)
            listener.onVideoAvailabilityChanged(available);
    }

    public void showRewardedVideo() {
        if (!available) {
            listener.onRewardedVideoShowFail(new SupersonicError(SupersonicError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            return;
        }
        playing = true;
        listener.onRewardedVideoAdOpened();
        listener.onVideoStart();
    }

    /** The viewer closes the playing video, after watching it to the end or before. */
    public void closeRewardedVideo(boolean watchedToEnd) {
        if (!playing)
            return;
        playing = false;
        if (watchedToEnd) {
            listener.onVideoEnd();
            listener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "Virtual Item", 1));
        }
        listener.onRewardedVideoAdClosed();
    }
}

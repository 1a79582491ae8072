/*
 * Relays rewarded-video events from the Supersonic mediation SDK to native code. Opening an ad
 * clears a reward flag, the rewarded callback sets it, and closing the ad passes the flag to
 * native onVideoAdEnded, so the expected order is opened, then rewarded, then closed. A show
 * failure clears the flag and instead passes the error code and message to native onVideoAdError.
 * Availability reported by the SDK is cached so isVideoAvailable can be polled. Native calls are
 * dispatched through MRGServiceCpp.threadHelper.
 */
package com.my.juggernautwars;

import android.util.Log;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;

import ru.pelraro.mrgservice.MRGServiceCpp;

public class SupersonicRewardedVideoListener implements RewardedVideoListener {
    private static final String LOG_TAG = "EvoSupersonic";

    /**
     * Implemented in native code; receives true only if a reward callback arrived after the latest
     * open.
     */
    private static native void onVideoAdEnded(boolean needReward);

    /**
     * Holds the last value from onVideoAvailabilityChanged and is false until the SDK first
     * reports.
     */
    private boolean mVideoAvailable;
    private boolean mNeedReward = false;

    public boolean isVideoAvailable() {
        return mVideoAvailable;
    }

    @Override
    public void onRewardedVideoInitSuccess() {
        Log.v(LOG_TAG, "onRewardedVideoInitSuccess");
    }

    @Override
    public void onRewardedVideoInitFail(final SupersonicError supersonicError) {
        Log.v(LOG_TAG, String.format("onRewardedVideoInitFail(%s)", supersonicError));
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.v(LOG_TAG, "onRewardedVideoAdOpened");
        // Reset for each ad so that a reward from an earlier ad cannot carry over into this one.
        mNeedReward = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.v(LOG_TAG, String.format("onRewardedVideoAdClosed. Need reward = %s", mNeedReward));

        MRGServiceCpp.threadHelper.runOnNecessaryThread(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the runnable runs, not when it is posted.
                onVideoAdEnded(mNeedReward);
            }
        });
    }

    @Override
    public void onVideoAvailabilityChanged(boolean available) {
        mVideoAvailable = available;
        Log.v(LOG_TAG, String.format("onVideoAvailabilityChanged(%s)", available));
    }

    @Override
    public void onVideoStart() {
        Log.v(LOG_TAG, "onVideoStart");
    }

    @Override
    public void onVideoEnd() {
        Log.v(LOG_TAG, "onVideoEnd");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.v(LOG_TAG, String.format("onRewardedVideoAdRewarded(%s)", placement));
        // Only sets the flag; the native side learns of the reward when the ad closes.
        mNeedReward = true;
    }

    private static native void onVideoAdError(int errorCode, String errorMessage);

    @Override
    public void onRewardedVideoShowFail(final SupersonicError supersonicError) {
        Log.v(LOG_TAG, String.format("onRewardedVideoShowFail(%s)", supersonicError));
        mNeedReward = false;

        MRGServiceCpp.threadHelper.runOnNecessaryThread(new Runnable() {
            @Override
            public void run() {
                onVideoAdError(supersonicError.getErrorCode(), supersonicError.getErrorMessage());
            }
        });

    }
}

/*
 * Checks that rewarded-video results reach the engine through the listener JuggernautWars
 * registers with the Supersonic SDK instance. The tests control that instance by setting
 * availability and by closing the video with or without completion.
 */
package com.my.juggernautwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.supersonic.mediationsdk.sdk.Supersonic;

import engine.NativeCalls;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Rewarded video through the listener the game registers with the ad SDK. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    /**
     * This is the singleton the game registers its listener on, so closing a video here fires the
     * game's callbacks.
     */
    private final Supersonic ads = Supersonic.getInstance();

    @Before
    public void startGame() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        NativeCalls.clear();
    }

    /**
     * Idles after showing so whatever showRewardedVideo queued on the main thread has run before
     * the test closes the video.
     */
    private static void show() {
        JuggernautWars.showRewardedVideo();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void videoWatchedToTheEndIsRewarded() {
        ads.setRewardedVideoAvailable(true);
        assertTrue(JuggernautWars.isRewardedVideoAvailable());
        show();
        // Closing after full viewing reports onVideoAdEnded with true.
        ads.closeRewardedVideo(true);
        assertEquals(Arrays.asList(true), NativeCalls.last("onVideoAdEnded").args);
    }

    @Test
    public void earlyCloseAndShowFailureGiveNoReward() {
        ads.setRewardedVideoAvailable(true);
        show();
        ads.closeRewardedVideo(false);
        assertEquals(Arrays.asList(false), NativeCalls.last("onVideoAdEnded").args);

        ads.setRewardedVideoAvailable(false);
        assertFalse(JuggernautWars.isRewardedVideoAvailable());
        // With no video available, showing reports error 509 with its message instead of an end
        // event, so onVideoAdEnded stays at the single call from the early close.
        show();
        assertEquals(Arrays.asList(509, "No ads to show"), NativeCalls.last("onVideoAdError").args);
        assertEquals(1, NativeCalls.named("onVideoAdEnded").size());
    }
}

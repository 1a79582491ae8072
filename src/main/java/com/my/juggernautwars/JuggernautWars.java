/*
 * Game activity on Cocos2d-x that passes its Android lifecycle callbacks to the social, event,
 * Google Games and MRG service modules, and offers static methods to check for and play a rewarded
 * video. onCreate first calls MCSocial.init, then registers with MCSLifecycle and AppEvents,
 * attaches to Google Games and hands the one shared listener to Supersonic. onDestroy detaches
 * from Google Games and leaves MCSLifecycle before the activity goes away. The static methods need
 * no activity instance.
 */
package com.my.juggernautwars;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.mcsocial.AppEvents;
import com.my.mcsocial.MCSGoogleGames;
import com.my.mcsocial.MCSLifecycle;
import com.my.mcsocial.MCSocial;
import com.supersonic.mediationsdk.sdk.Supersonic;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.mrgservice.MRGServiceCpp;

public class JuggernautWars extends Cocos2dxActivity {

    /**
     * Static and created once per process, so isRewardedVideoAvailable can read it without an
     * instance; the same object is given to Supersonic in every onCreate.
     */
    private static SupersonicRewardedVideoListener mRewardedVideoListener = new SupersonicRewardedVideoListener();

    static native void nativeCheckLibrary();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MCSocial.init(this);
        // Pushes this activity onto MCSLifecycle's stack, so it becomes the module's current
        // activity.
        MCSLifecycle.onCreate(this);
        AppEvents.onCreate(this);
        MCSGoogleGames.instance().attachGameActivity(this);

        Supersonic.getInstance().setRewardedVideoListener(mRewardedVideoListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MRGServiceCpp.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MCSLifecycle.onResume(this);
        AppEvents.onResume(this);
    }

    @Override
    protected void onPause() {
        // Event tracking is paused before super.onPause, the mirror of onResume, where it resumes
        // after super.
        AppEvents.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        MRGServiceCpp.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so when MCSLifecycle pops this activity its listeners are
        // told the new top while this activity still exists.
        MCSGoogleGames.instance().detachGameActivity();
        MCSLifecycle.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MCSLifecycle.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Exposes the Cocos2dxActivity's frame layout.
     */
    public View getRootLayout() {
        return mFrameLayout;
    }

    /**
     * Answers from the listener's own state, without asking Supersonic.
     */
    public static boolean isRewardedVideoAvailable() {
        return mRewardedVideoListener.isVideoAvailable();
    }

    public static void showRewardedVideo() {
        // Posted to the main looper, so the call works from any thread; it returns at once and
        // playback starts later on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Supersonic.getInstance().showRewardedVideo();
            }
        });
    }
}

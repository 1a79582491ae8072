package com.my.juggernautwars;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.supersonic.mediationsdk.sdk.Supersonic;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.mrgservice.MRGServiceCpp;

public class JuggernautWars extends Cocos2dxActivity {

    private static SupersonicRewardedVideoListener mRewardedVideoListener = new SupersonicRewardedVideoListener();

    static native void nativeCheckLibrary();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Supersonic.getInstance().setRewardedVideoListener(mRewardedVideoListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MRGServiceCpp.onStart(this);
    }

    @Override
    protected void onStop() {
        MRGServiceCpp.onStop(this);
        super.onStop();
    }

    public View getRootLayout() {
        return mFrameLayout;
    }

    public static boolean isRewardedVideoAvailable() {
        return mRewardedVideoListener.isVideoAvailable();
    }

    public static void showRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Supersonic.getInstance().showRewardedVideo();
            }
        });
    }
}

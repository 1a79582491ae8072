/*
 * Launches the game through the launcher intent that the manifest declares and runs the activity
 * through setup. It then checks that the root layout is in the content view, that MRGService,
 * Supersonic, MCSocial and the Facebook app events were started with the activity, and that a
 * Google Games login reaches the native onLoginSuccess callback. Finally, pausing and stopping the
 * activity must clear MRGService's current activity.
 */
package com.my.juggernautwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.PlayServicesStandIn;
import com.my.mcsocial.MCSocial;
import com.my.mcsocial.MCSocialCpp;
import com.supersonic.mediationsdk.sdk.Supersonic;

import engine.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.mrgservice.MRGService;

/** The README's start command runs this: Android launches the game as the manifest says. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void androidLaunchesTheGame() {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so this fails if JuggernautWars is no
        // longer the launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(JuggernautWars.class.getName(), launch.getComponent().getClassName());

        // setup() drives create, start, resume and visible, as Android does on launch.
        ActivityController<JuggernautWars> controller = Robolectric.buildActivity(JuggernautWars.class, launch).setup();
        JuggernautWars game = controller.get();

        ViewGroup content = game.findViewById(android.R.id.content);
        // The game's root layout must be the first child of the content frame.
        assertSame(game.getRootLayout(), content.getChildAt(0));
        JuggernautWars.nativeCheckLibrary();
        // MRGService must learn about the activity during its start-up lifecycle.
        assertSame(game, MRGService.instance().getCurrentActivity());
        // Video availability is set on Supersonic and must be seen through the game's static
        // accessor.
        Supersonic.getInstance().setRewardedVideoAvailable(true);
        assertTrue(JuggernautWars.isRewardedVideoAvailable());
        assertTrue(MCSocial.isInitialized());
        // The first Facebook app event must be the activation one recorded on launch.
        assertEquals("fb_mobile_activate_app", AppEventsLogger.getRecordedEvents().get(0).getString("_eventName"));
        assertEquals("000000000000000", AppEventsLogger.getRecordedEvents().get(0).getString("_appId")); // MCSocial.xml's
        // The account is set before the login so the Google Games login can succeed.
        PlayServicesStandIn.account = "player@example.com";
        MCSocialCpp.gamesLogin(MCSocial.GOOGLE_GAMES, false);
        // Runs the main-thread tasks posted by the login so the native callback fires before the
        // assertion.
        ShadowLooper.idleMainLooper();
        assertEquals(MCSocial.GOOGLE_GAMES, NativeCalls.last("onLoginSuccess").arg(0));

        // After pause and stop, MRGService must no longer hold the activity.
        controller.pause().stop();
        assertNull(MRGService.instance().getCurrentActivity());
    }
}

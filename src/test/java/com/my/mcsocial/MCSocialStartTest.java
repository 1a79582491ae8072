/*
 * Starts the game activity before each test, then checks the network flags and that each listed
 * social id has neither a login nor auth info.
 */
package com.my.mcsocial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.my.juggernautwars.JuggernautWars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings and the login state: the started game configures MCSocial from the shipped MCSocial.xml. */
@RunWith(RobolectricTestRunner.class)
public class MCSocialStartTest {
    @Before
    public void startGame() {
        // setup() drives the activity through create, start and resume, so the game's startup has
        // run before any test method.
        Robolectric.buildActivity(JuggernautWars.class).setup();
    }

    @Test
    public void shippedSettingsEnableEveryNetwork() {
        // Unlike the broken-file test, this check also requires MCSGooglePlus.
        assertTrue(MCSFacebook.isEnabled() && MCSTwitter.isEnabled() && MCSOdnoklassniki.isEnabled()
                && MCSMailRu.isEnabled() && MCSVKontakte.isEnabled() && MCSMyCom.isEnabled() && MCSGooglePlus.isEnabled());
    }

    @Test
    public void noNetworkIsLoggedInBeforeLogin() {
        for (int socialId : new int[] {MCSocial.FACEBOOK, MCSocial.TWITTER, MCSocial.ODNOKLASSNIKI, MCSocial.MAILRU,
                MCSocial.VKONTAKTE, MCSocial.GOOGLE_GAMES, MCSocial.MY_COM, MCSocial.GOOGLE_PLUS, 42}) {
            assertFalse(MCSocialCpp.isLoggedIn(socialId));
            assertNull(MCSocialCpp.getAuthInfo(socialId));
        }
    }
}

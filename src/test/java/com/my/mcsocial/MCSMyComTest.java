package com.my.mcsocial;

import static com.my.mcsocial.MCSMailRuTest.await;
import static com.my.mcsocial.MCSMailRuTest.page;
import static com.my.mcsocial.MCSMailRuTest.params;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.my.juggernautwars.JuggernautWars;

import engine.NativeCalls;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.WebServer;

/** Login and the current user for My.com (8) through MCSocialCpp; the login page played through the dialog's WebView client. */
@RunWith(RobolectricTestRunner.class)
public class MCSMyComTest {
    @Test
    public void loginWithCodeCurrentUserAndLogout() throws Exception {
        // The callback host is served too, because the login page redirects there with the code.
        WebServer.start("auth-ac.my.com", "callback.example");
        Robolectric.buildActivity(JuggernautWars.class).setup();
        MCSocialCpp.getCurrentUser(8);
        // Before any login, getCurrentUser fails through the callback with MCSNotLoggedInException
        // and sends no request.
        assertTrue(await("onCurrentUserError").arg(1) instanceof MCSNotLoggedInException);
        assertFalse(MCSocialCpp.isLoggedIn(8));
        assertNull(MCSocialCpp.getAuthInfo(8));

        MCSocialCpp.login(8);
        // Closing the dialog counts as a cancel, and onLoginError is already recorded when dismiss
        // returns.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(NativeCalls.last("onLoginError").arg(1) instanceof MCSUserCancelException);

        // Both answers must be in place before the redirect. The code exchange is request 0 and
        // the userinfo fetch is request 1.
        WebServer.answer("auth-ac.my.com", "/oauth2/token", 200, "{\"access_token\":\"t1\",\"refresh_token\":\"r1\",\"expires_in\":3600}");
        WebServer.answer("auth-ac.my.com", "/oauth2/userinfo", 200, "{\"user_id\":\"42\",\"username\":\"Vera\"}");
        MCSocialCpp.login(8);
        page("https://callback.example/mycom?code=c1");
        assertEquals(8, await("onLoginSuccess").arg(0));
        Map<String, String> form = params(WebServer.requests().get(0).body);
        assertEquals("authorization_code c1 placeholder-client-secret",
                form.get("grant_type") + " " + form.get("code") + " " + form.get("client_secret"));
        assertEquals("t1", params(WebServer.requests().get(1).query).get("access_token"));
        assertTrue(MCSocialCpp.isLoggedIn(8));
        // For My.com, tokenSecret carries the refresh token.
        assertEquals("t1 r1", MCSocialCpp.getAuthInfo(8).accessToken() + " " + MCSocialCpp.getAuthInfo(8).tokenSecret());
        SharedPreferences saved = MCSocial.getAppContext().getSharedPreferences("my.com.mcsocial.authinfo.mycom", 0);
        assertEquals("42 Vera", saved.getString("user_id", null) + " " + saved.getString("user_name", null));

        MCSocialCpp.getCurrentUser(8);
        MCSUser user = (MCSUser) await("onCurrentUserSuccess").arg(1);
        assertEquals("42 Vera", user.userId() + " " + user.nick());

        MCSocialCpp.logout(8);
        assertFalse(MCSocialCpp.isLoggedIn(8));
        assertNull(MCSocialCpp.getAuthInfo(8));
        // Logout empties the whole preferences file, not just the tokens.
        assertTrue(saved.getAll().isEmpty());
    }
}

/*
 * Drives the Odnoklassniki network (social id 3) through MCSocialCpp's static entry points, the
 * way the native side would, and checks each outcome as NativeCalls records it. API answers are
 * queued on WebServer for the /fb.do path. Each test starts from a newly set-up game activity, a
 * logged-out network and empty call and request logs. Most tests then call login(), which feeds
 * the OAuth redirect page a token. signed() is the shared check on recorded API requests: it
 * verifies the signature and the token, then returns the remaining parameters so a test can assert
 * the method and its arguments.
 */
package com.my.mcsocial;

import static com.my.mcsocial.MCSMailRuTest.await;
import static com.my.mcsocial.MCSMailRuTest.joined;
import static com.my.mcsocial.MCSMailRuTest.md5;
import static com.my.mcsocial.MCSMailRuTest.notLoggedInOperationsFail;
import static com.my.mcsocial.MCSMailRuTest.page;
import static com.my.mcsocial.MCSMailRuTest.params;
import static com.my.mcsocial.MCSMailRuTest.web;
import static org.junit.Assert.*;

import android.webkit.CookieManager;

import com.my.juggernautwars.JuggernautWars;

import engine.NativeCalls;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import server.WebServer;

/** Login, users, friends and posts for Odnoklassniki (3) through MCSocialCpp; the login page played through the dialog's WebView client. */
@RunWith(RobolectricTestRunner.class)
public class MCSOdnoklassnikiTest {
    /**
     * login() appends its fields after the trailing '#', so the token, session secret and lifetime
     * arrive in the fragment of this redirect URL.
     */
    static final String API = "api.ok.ru", REDIRECT = "okauth://ok000000000#";

    @BeforeClass
    public static void hosts() throws Exception {
        WebServer.start(API, "connect.ok.ru");
    }

    @Before
    public void startGame() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        // logout runs before the two clears, so anything it records or sends is dropped and each
        // test sees only its own calls and requests.
        MCSocialCpp.logout(3);
        WebServer.clear();
        NativeCalls.clear();
    }

    /** The sig as the API checks it: md5(sorted name=value without access_token + md5(access_token + secret key)). */
    private static Map<String, String> signed(WebServer.Request request) throws Exception {
        Map<String, String> params = params(request.query);
        // sig and access_token are taken out first, so the joined map holds only what the
        // signature covers; the returned map therefore lacks both.
        String sig = params.remove("sig"), token = params.remove("access_token");
        assertEquals(md5(joined(params) + md5(token + "placeholder-secret-key")), sig);
        // Comparing one joined string shows both values when either the token or application_key
        // differs.
        assertEquals("t1 placeholder-app-key", token + " " + params.get("application_key"));
        return params;
    }

    /**
     * Token t1 expires after 3600 s; NativeCalls is cleared afterwards, so a test's later await()
     * cannot pick up the login callback.
     */
    private static void login() throws Exception {
        MCSocialCpp.login(3);
        page(REDIRECT + "access_token=t1&session_secret_key=s1&expires_in=3600");
        await("onLoginSuccess");
        NativeCalls.clear();
    }

    @Test
    public void loginDialogLoggedInStateAndLogout() throws Exception {
        notLoggedInOperationsFail(3);

        MCSocialCpp.login(3);
        // Closing the dialog without finishing counts as a user cancel, reported as the second
        // argument of onLoginError.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(NativeCalls.last("onLoginError").arg(1) instanceof MCSUserCancelException);
        MCSocialCpp.login(3);
        // The WebView error code -2 is passed through unchanged as the exception's code.
        web().getWebViewClient().onReceivedError(web(), -2, "no network", "https://connect.ok.ru/oauth/authorize");
        assertEquals(-2, ((MCSocialException) NativeCalls.last("onLoginError").arg(1)).getCode());

        login();
        assertTrue(MCSocialCpp.isLoggedIn(3));
        assertEquals("t1", MCSocialCpp.getAuthInfo(3).accessToken());
        assertEquals("t1", MCSocial.getAppContext().getSharedPreferences("my.com.mcsocial.authinfo.odnoklassniki", 0).getString("access_token", null));
        // Asking to log in while already logged in reports success again, with social id 3 as the
        // first argument.
        MCSocialCpp.login(3);
        assertEquals(3, NativeCalls.last("onLoginSuccess").arg(0));

        // The cookie is set so the later assertion can show that logout removes the session cookie
        // for connect.ok.ru.
        CookieManager.getInstance().setCookie("https://connect.ok.ru", "sid=s1");
        MCSocialCpp.logout(3);
        assertFalse(MCSocialCpp.isLoggedIn(3));
        assertNull(MCSocialCpp.getAuthInfo(3));
        assertTrue(MCSocial.getAppContext().getSharedPreferences("my.com.mcsocial.authinfo.odnoklassniki", 0).getAll().isEmpty());
        assertFalse(CookieManager.getInstance().getCookie("https://connect.ok.ru").contains("s1"));

        login();
        // 3601 s is one second past expires_in=3600, so the login counts as expired; the empty
        // request log shows no request reached the server in this test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3601));
        assertFalse(MCSocialCpp.isLoggedIn(3));
        assertTrue(WebServer.requests().isEmpty());
    }

    @Test
    public void signedUserAndFriendsRequests() throws Exception {
        login();
        WebServer.answer(API, "/fb.do", 200, "{\"uid\":\"42\",\"first_name\":\"Olga\",\"last_name\":\"K\",\"gender\":\"female\"}");
        MCSocialCpp.getCurrentUser(3);
        MCSUser user = (MCSUser) await("onCurrentUserSuccess").arg(1);
        assertEquals("42 Olga K female", user.userId() + " " + user.fullName() + " " + user.gender());
        assertEquals("users.getCurrentUser", signed(WebServer.requests().get(0)).get("method"));

        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < 150; i++)
            ids.add(String.valueOf(i));
        WebServer.clear();
        // One answer serves every request in this phase: each call returns the single user with
        // uid 1.
        WebServer.answer(API, "/fb.do", 200, "[{\"uid\":\"1\"}]");
        MCSocialCpp.getUsers(3, ids);
        assertEquals(2, ((List<?>) await("onUsersSuccess").arg(1)).size());
        int sent = 0;
        for (WebServer.Request request : WebServer.requests())
            sent += signed(request).get("uids").split(",").length;
        assertEquals("2 150", WebServer.requests().size() + " " + sent);

        MCSocialCpp.getUser(3, "1");
        assertEquals("1", ((MCSUser) await("onUserSuccess").arg(1)).userId());
        // An empty array for a single id is turned into MCSNotFoundException rather than an empty
        // success.
        WebServer.answer(API, "/fb.do", 200, "[]");
        MCSocialCpp.getUser(3, "7");
        assertTrue(await("onUserError").arg(1) instanceof MCSNotFoundException);

        WebServer.clear();
        // friends.get answers with a bare JSON array of ids, which reaches the callback as a list
        // of strings.
        WebServer.answer(API, "/fb.do", 200, "[\"5\",\"6\"]");
        MCSocialCpp.getFriendsIds(3);
        assertEquals(List.of("5", "6"), await("onFriendsIdsSuccess").arg(1));
        assertEquals("friends.get", signed(WebServer.requests().get(0)).get("method"));
    }

    @Test
    public void postAndExpiredSession() throws Exception {
        login();
        MCSPost post = new MCSPost();
        MCSocialCpp.postOnWall(3, post);
        // A post with no message is refused as incomplete data.
        assertTrue(await("onPostError").arg(1) instanceof MCSIncompleteDataException);
        NativeCalls.clear();
        post.message = "hello";
        // The answer is a bare JSON string, and it becomes the post id passed to onPostSuccess.
        WebServer.answer(API, "/fb.do", 200, "\"p1\"");
        MCSocialCpp.postOnWall(3, post);
        assertEquals("p1", await("onPostSuccess").arg(1));
        Map<String, String> sent = signed(WebServer.requests().get(0));
        assertEquals("mediatopic.post USER", sent.get("method") + " " + sent.get("type"));
        // The message is not sent as its own parameter; it goes inside the attachment JSON as
        // "text".
        assertTrue(sent.get("attachment").contains("\"text\":\"hello\""));

        // PARAM_SESSION_EXPIRED: the session is over, the user logs in again
        WebServer.answer(API, "/fb.do", 200, "{\"error_code\":102,\"error_msg\":\"PARAM_SESSION_EXPIRED\"}");
        MCSocialCpp.postOnWall(3, post);
        assertTrue(await("onPostError").arg(1) instanceof MCSNotLoggedInException);
        // Error 102 also ends the local login, not only this post.
        assertFalse(MCSocialCpp.isLoggedIn(3));
    }
}

/*
 * Tests the MailRu network, social id 4, through MCSocialCpp's static calls, whose answers arrive
 * as engine calls recorded by NativeCalls and are read with await(name), plus MCSMailRu.instance()
 * for posts to another user's wall. WebServer runs the API, OAuth and login-page hosts for the
 * whole class, and each test builds the activity, logs out and clears WebServer and NativeCalls.
 * Login is played by handing URLs to the login dialog's WebViewClient through page(): tokens
 * follow '#' after SUCCESS. Each API request is checked by signed(), which recomputes its sig from
 * uid 42, the sorted parameters and KEY.
 */
package com.my.mcsocial;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.my.juggernautwars.JuggernautWars;

import engine.NativeCalls;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.WebServer;

/** Login, users, friends and posts for MailRu (4): the C++ side's MCSocialCpp calls, the login page played through the dialog's WebView client. */
@RunWith(RobolectricTestRunner.class)
public class MCSMailRuTest {
    /**
     * KEY is the private key that signed() expects at the end of every sig input.
     */
    static final String API = "www.appsmail.ru", OAUTH = "appsmail.ru", KEY = "placeholder-private-key";
    /**
     * Login ends when the client sees this prefix; its parameters follow '#', as in SUCCESS +
     * "access_token=a1&...".
     */
    static final String SUCCESS = "http://connect.pelraro.ru/oauth/success.html#";

    @BeforeClass
    public static void hosts() throws Exception {
        // Started once for the class; answers and recorded requests are cleared per test in
        // startGame.
        WebServer.start(API, OAUTH, "connect.pelraro.ru");
    }

    @Before
    public void startGame() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        // Logging out first drops saved auth from an earlier test, so login shows the dialog
        // instead of succeeding at once.
        MCSocialCpp.logout(4);
        WebServer.clear();
        NativeCalls.clear();
    }

    // ---- helpers shared with the other networks' tests

    /** The WebView of the login dialog shown last: the test plays the page (the host's part) through its client. */
    static WebView web() {
        // The dialog's content view's first child is either the WebView itself or a container
        // whose first child is the WebView.
        View content = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) (content instanceof WebView ? content : ((ViewGroup) content).getChildAt(0));
    }

    static void page(String url) {
        // Acts as if the page navigated to url, so the client's redirect handling runs exactly as
        // for a real login page.
        web().getWebViewClient().shouldOverrideUrlLoading(web(), url);
    }

    /** Waits for the engine's call and returns it. */
    static NativeCalls.Call await(String method) throws InterruptedException {
        // Up to 500 rounds of looper idle plus 10 ms sleep; the failure message lists every
        // recorded call, and the latest call of that name is returned.
        for (int i = 0; i < 500 && NativeCalls.last(method) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(method + " in " + NativeCalls.all(), NativeCalls.last(method));
        return NativeCalls.last(method);
    }

    static Map<String, String> params(String query) {
        // TreeMap keeps the parameters sorted by name, which is the order joined() and the sig
        // need.
        Map<String, String> params = new TreeMap<String, String>();
        for (String pair : query.split("&")) {
            // The limit of 2 keeps any later '=' inside the value; names and values are
            // URL-decoded.
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits: a digest
        // starting 0x0a prints "0a...", not "a...".
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The parameters sorted by name as name=value, joined. */
    static String joined(Map<String, String> params) {
        // No separators between pairs: {a=1, b=2} gives "a=1b=2".
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet())
            joined.append(p.getKey()).append('=').append(p.getValue());
        return joined.toString();
    }

    /** Checks the sig as the API does: md5(uid + the other parameters joined + private key). */
    /** Current user, one user, users, friends' ids and a post each get their not-logged-in error. */
    static void notLoggedInOperationsFail(int socialId) throws InterruptedException {
        // The post has a message so its error comes from not being logged in, not from incomplete
        // data.
        MCSPost post = new MCSPost();
        post.message = "hi";
        MCSocialCpp.getCurrentUser(socialId);
        MCSocialCpp.getUser(socialId, "7");
        MCSocialCpp.getUsers(socialId, Collections.singletonList("7"));
        MCSocialCpp.getFriendsIds(socialId);
        MCSocialCpp.postOnWall(socialId, post);
        // arg(1) of each error call is the exception; arg(0) is the social id.
        for (String error : new String[] {"onCurrentUserError", "onUserError", "onUsersError", "onFriendsIdsError", "onPostError"})
            assertTrue(error, await(error).arg(1) instanceof MCSNotLoggedInException);
    }

    private static Map<String, String> signed(WebServer.Request request) throws Exception {
        Map<String, String> params = params(request.query);
        // sig is removed before joining so it is not part of its own input; "42" is the uid that
        // login takes from x_mailru_vid.
        String sig = params.remove("sig");
        assertEquals(md5("42" + joined(params) + KEY), sig);
        return params;
    }

    private static void login(String expiresIn) throws Exception {
        MCSocialCpp.login(4);
        // expires_in decides whether the next login must refresh the token ("0" gives an expired
        // one).
        page(SUCCESS + "access_token=a1&refresh_token=r1&expires_in=" + expiresIn + "&x_mailru_vid=42");
        await("onLoginSuccess");
        // Cleared so later awaits see only calls made after login.
        NativeCalls.clear();
    }

    @Test
    public void loginDialogLoggedInStateAndLogout() throws Exception {
        notLoggedInOperationsFail(4);
        assertFalse(MCSocialCpp.isLoggedIn(4));

        MCSocialCpp.login(4);
        // Dismissing the dialog reports a cancel right away, so it is checked without await.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(NativeCalls.last("onLoginError").arg(1) instanceof MCSUserCancelException);
        MCSocialCpp.login(4);
        // The error code given to the client becomes the exception's code.
        web().getWebViewClient().onReceivedError(web(), -2, "no network", "https://connect.pelraro.ru/oauth/authorize");
        assertEquals(-2, ((MCSocialException) NativeCalls.last("onLoginError").arg(1)).getCode());
        MCSocialCpp.login(4);
        // An error in the success fragment counts as a cancel and gives no success.
        page(SUCCESS + "error=access_denied");
        assertTrue(NativeCalls.last("onLoginError").arg(1) instanceof MCSUserCancelException);
        assertNull(NativeCalls.last("onLoginSuccess"));

        login("86400");
        assertTrue(MCSocialCpp.isLoggedIn(4));
        assertEquals("a1", MCSocialCpp.getAuthInfo(4).accessToken());
        Context app = MCSocial.getAppContext();
        // The access token is saved in shared preferences and, as checked after logout, removed
        // with them.
        assertEquals("a1", app.getSharedPreferences("my.com.mcsocial.authinfo.mailru", 0).getString("access_token", null));
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        // Logging in while logged in answers success at once and shows no new dialog.
        MCSocialCpp.login(4);
        assertEquals(4, NativeCalls.last("onLoginSuccess").arg(0));
        assertSame(loginDialog, ShadowDialog.getLatestDialog());

        // A login-host cookie is set so logout's clearing of it can be seen.
        CookieManager.getInstance().setCookie("https://connect.pelraro.ru", "sid=s1");
        MCSocialCpp.logout(4);
        assertFalse(MCSocialCpp.isLoggedIn(4));
        assertNull(MCSocialCpp.getAuthInfo(4));
        assertTrue(app.getSharedPreferences("my.com.mcsocial.authinfo.mailru", 0).getAll().isEmpty());
        assertFalse(CookieManager.getInstance().getCookie("https://connect.pelraro.ru").contains("s1"));
        // Neither login nor logout sent any request to the hosts.
        assertTrue(WebServer.requests().isEmpty());
    }

    @Test
    public void expiredTokenIsRefreshedBeforeSuccess() throws Exception {
        login("0");
        WebServer.answer(OAUTH, "/oauth/token", 200, "{\"access_token\":\"a2\",\"refresh_token\":\"r1\",\"expires_in\":86400,\"x_mailru_vid\":\"42\"}");
        // Robolectric's clock (System.currentTimeMillis here) set to java.util.Date's, which the expiry comes from
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        // With the token expired, login first POSTs a refresh_token grant with the stored r1, then
        // reports success with the new token a2.
        MCSocialCpp.login(4);
        await("onLoginSuccess");
        WebServer.Request refresh = WebServer.requests().get(0);
        assertEquals("POST /oauth/token", refresh.method + " " + refresh.path);
        assertEquals("refresh_token", params(refresh.body).get("grant_type"));
        assertEquals("r1", params(refresh.body).get("refresh_token"));
        assertEquals("a2", MCSocialCpp.getAuthInfo(4).accessToken());
    }

    @Test
    public void signedUserAndFriendsRequests() throws Exception {
        login("86400");
        // sex 0 maps to "male".
        WebServer.answer(API, "/platform/api", 200, "[{\"uid\":\"42\",\"first_name\":\"Ivan\",\"last_name\":\"P\",\"sex\":0}]");
        MCSocialCpp.getCurrentUser(4);
        MCSUser user = (MCSUser) await("onCurrentUserSuccess").arg(1);
        assertEquals("42 Ivan P male", user.userId() + " " + user.fullName() + " " + user.gender());
        Map<String, String> sent = signed(WebServer.requests().get(0));
        // users.getInfo sends the uid as uids and the access token as session_key.
        assertEquals("users.getInfo 42 a1", sent.get("method") + " " + sent.get("uids") + " " + sent.get("session_key"));

        List<String> ids = new ArrayList<String>();
        // 250 ids go out in two requests of 200 and 50; each answer holds two users, so the merged
        // list has 4 and success is reported once.
        for (int i = 0; i < 250; i++)
            ids.add(String.valueOf(i));
        WebServer.clear();
        WebServer.answer(API, "/platform/api", 200, "[{\"uid\":\"1\"},{\"uid\":\"2\"}]");
        MCSocialCpp.getUsers(4, ids);
        assertEquals(4, ((List<?>) await("onUsersSuccess").arg(1)).size());
        assertEquals(1, NativeCalls.named("onUsersSuccess").size());
        assertEquals(200, signed(WebServer.requests().get(0)).get("uids").split(",").length);
        assertEquals(50, signed(WebServer.requests().get(1)).get("uids").split(",").length);

        // Error 204 gives MCSNotFoundException, and so does an empty array.
        WebServer.answer(API, "/platform/api", 200, "{\"error\":{\"error_code\":204,\"error_msg\":\"no user\"}}");
        MCSocialCpp.getUser(4, "7");
        assertTrue(await("onUserError").arg(1) instanceof MCSNotFoundException);
        // Cleared so the next await does not return the previous onUserError at once.
        NativeCalls.clear();
        WebServer.answer(API, "/platform/api", 200, "[]");
        MCSocialCpp.getUser(4, "7");
        assertTrue(await("onUserError").arg(1) instanceof MCSNotFoundException);

        WebServer.clear();
        // friends.get answers with an array of id strings, passed on as they are.
        WebServer.answer(API, "/platform/api", 200, "[\"5\",\"6\"]");
        MCSocialCpp.getFriendsIds(4);
        assertEquals(List.of("5", "6"), await("onFriendsIdsSuccess").arg(1));
        assertEquals("friends.get", signed(WebServer.requests().get(0)).get("method"));
    }

    @Test
    public void streamAndGuestbookPosts() throws Exception {
        login("86400");
        MCSPost post = new MCSPost();
        // A post without a message fails with MCSIncompleteDataException.
        MCSocialCpp.postOnWall(4, post);
        assertTrue(await("onPostError").arg(1) instanceof MCSIncompleteDataException);
        post.message = "hello";
        WebServer.answer(API, "/platform/api", 200, "[{\"id\":\"p1\"}]");
        MCSocialCpp.postOnWall(4, post);
        // The post id comes from the first element's id; the message is sent as user_text.
        assertEquals("p1", await("onPostSuccess").arg(1));
        assertEquals("hello", signed(WebServer.requests().get(0)).get("user_text"));

        final List<Object> results = new ArrayList<Object>();
        MCSocial.PostOnWallCallback callback = new MCSocial.PostOnWallCallback() {
            @Override
            public void onSuccess(MCSocial network, MCSPost p) {
                results.add(p.postId());
            }

            @Override
            public void onError(MCSocial network, MCSocialException error) {
                results.add(error);
            }
        };
        // To user "7" without a description fails as incomplete data; with a description but an
        // empty user id the error code is -1; with both it becomes guestbook.post and its id comes
        // from "post".
        MCSMailRu.instance().postOnUserWall(post, "7", callback);
        post.description = "gift";
        MCSMailRu.instance().postOnUserWall(post, "", callback);
        // Cleared so requests().get(0) below is the guestbook call's request.
        WebServer.clear();
        WebServer.answer(API, "/platform/api", 200, "{\"post\":\"g1\"}");
        MCSMailRu.instance().postOnUserWall(post, "7", callback);
        // This callback is not a Rec, so the wait for its three results is done here.
        for (int i = 0; i < 500 && results.size() < 3; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(results.get(0) instanceof MCSIncompleteDataException);
        assertEquals(-1, ((MCSocialException) results.get(1)).getCode());
        assertEquals("g1", results.get(2));
        Map<String, String> sent = signed(WebServer.requests().get(0));
        assertEquals("guestbook.post 7 gift", sent.get("method") + " " + sent.get("uid") + " " + sent.get("description"));
    }

    @Test
    public void error102RefreshesTokenAndRunsAgain() throws Exception {
        login("86400");
        // The web stand-in gives one answer per path: the run again gets 102 too and ends in one error.
        WebServer.answer(API, "/platform/api", 200, "{\"error\":{\"error_code\":102,\"error_msg\":\"expired\"}}");
        WebServer.answer(OAUTH, "/oauth/token", 200, "{\"access_token\":\"a2\",\"refresh_token\":\"r1\",\"expires_in\":86400,\"x_mailru_vid\":\"42\"}");
        MCSocialCpp.getFriendsIds(4);
        // Error 102 triggers one refresh and one run again with the new token; three requests in
        // all show no second refresh after the repeated 102.
        await("onFriendsIdsError");
        List<WebServer.Request> sent = WebServer.requests();
        assertEquals(3, sent.size());
        assertEquals("a1", signed(sent.get(0)).get("session_key"));
        assertEquals("POST /oauth/token", sent.get(1).method + " " + sent.get(1).path);
        assertEquals("a2", signed(sent.get(2)).get("session_key"));
        assertEquals(1, NativeCalls.named("onFriendsIdsError").size());
    }

    @Test
    public void unparsableAnswerGivesOneErrorAndNoRefresh() throws Exception {
        login("86400");
        WebServer.answer(API, "/platform/api", 200, "<html>busy</html>");
        MCSocialCpp.getFriendsIds(4);
        await("onFriendsIdsError");
        // Waits and idles again so a late second error or extra request would be counted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, NativeCalls.named("onFriendsIdsError").size());
        // An unparsable answer is not run again and causes no token refresh.
        assertEquals(1, WebServer.requests().size());
    }
}

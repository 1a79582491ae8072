/*
 * Exercises Twitter (social id 2) end to end. MCSocialCpp is called as the native side would call
 * it, answers are queued per path on WebServer, and outcomes are read back from NativeCalls or,
 * for invites, from a local callback. Results arrive asynchronously, so await() polls a condition
 * while idling the main looper, and call() uses it to wait for a named native callback.
 * openLoginPage() and logIn() play the dialog OAuth flow in order: request token, authorization
 * page, callback redirect, then access-token exchange. Most tests start with logIn(), which skips
 * the flow when the network already reports a login.
 */
package com.my.mcsocial;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.my.juggernautwars.JuggernautWars;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import engine.NativeCalls;
import server.WebServer;

/** Twitter (social id 2): the real twitter4j talks to the web stand-in; the test plays the C++ side and the web page. */
@RunWith(RobolectricTestRunner.class)
public class MCSTwitterTest {
    private static final String API = "api.twitter.com";
    /**
     * Synchronized because the invite callback may add to it from another thread while the test
     * thread polls isEmpty().
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());

    @BeforeClass
    public static void startServer() throws Exception {
        WebServer.start(API);
    }

    @Before
    public void startGame() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        WebServer.clear();
        NativeCalls.clear();
    }

    /**
     * Polls for up to 1000 rounds of 10 ms, about ten seconds. On timeout it returns quietly, so
     * the assertion that follows is what fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling the main looper lets results posted to the main thread reach their callbacks
            // between checks.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Returns null if the callback never arrived, so a following arg() fails there.
     */
    private static NativeCalls.Call call(String method) throws InterruptedException {
        await(() -> NativeCalls.last(method) != null);
        return NativeCalls.last(method);
    }

    /**
     * Paths may carry a query. The tests queue users/show.json for user_id=42 and for user_id=7 to
     * get different answers.
     */
    private static void answer(String path, int status, String body) {
        WebServer.answer(API, "/1.1/" + path, status, body);
    }

    /**
     * The avatar URL ends in "_normal.png", so the size rules of getAvatarUrl can be checked
     * against it.
     */
    private static String user(long id, String nick) {
        return "{\"id\":" + id + ",\"screen_name\":\"" + nick + "\",\"name\":\"N " + nick + "\",\"location\":\"Moscow\","
                + "\"profile_image_url_https\":\"https://pbs.twimg.com/p/" + id + "_normal.png\"}";
    }

    /**
     * Matches on the path alone, without the query, so lookups with different id lists are all
     * collected, in the order they were recorded.
     */
    private static List<WebServer.Request> requests(String path) {
        List<WebServer.Request> found = new ArrayList<WebServer.Request>();
        for (WebServer.Request r : WebServer.requests())
            if (r.path.equals(path))
                found.add(r);
        return found;
    }

    /** MCSocialCpp.login(2): the dialog gets a request token and loads the authorization page. */
    private static WebView openLoginPage() throws InterruptedException {
        // Queued before login(2), because the dialog asks for the request token as soon as it
        // opens.
        WebServer.answer(API, "/oauth/request_token", 200,
                "oauth_token=RT&oauth_token_secret=RS&oauth_callback_confirmed=true");
        MCSocialCpp.login(2);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The WebView is expected as the first child of the dialog's content view.
        WebView web = (WebView) content.getChildAt(0);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    /** The page redirects to the callback URL with the verifier; the access token is exchanged. */
    private static void logIn() throws InterruptedException {
        if (MCSocialCpp.isLoggedIn(2))
            return;
        WebView web = openLoginPage();
        WebServer.answer(API, "/oauth/access_token", 200, "oauth_token=AT&oauth_token_secret=AS&user_id=42&screen_name=jw");
        // Calling the client with the callback URL plays the page's redirect. The verifier V is
        // then exchanged, together with RT, for access token AT and secret AS.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://callback.example/twitter?oauth_token=RT&oauth_verifier=V");
        call("onLoginSuccess");
    }

    /**
     * sendInvite is called on MCSTwitter directly, so its outcome arrives here instead of through
     * NativeCalls.
     */
    private final MCSocial.InviteCallback inviteCallback = new MCSocial.InviteCallback() {
        @Override
        public void onSuccess(MCSocial network, MCSInvite invite) {
            results.add(invite);
        }

        @Override
        public void onError(MCSocial network, MCSocialException error) {
            results.add(error);
        }
    };

    private Object invite(String message, List<String> ids) throws InterruptedException {
        MCSInvite invite = new MCSInvite();
        invite.message = message;
        invite.setUserIdsToInvite(ids);
        // Clearing first makes results.get(0) the outcome of this invite, whether an MCSInvite or
        // an exception.
        results.clear();
        MCSTwitter.instance().sendInvite(invite, inviteCallback);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void logsInThroughTheDialogSavesTheTokenAndLogsOut() throws Exception {
        MCSocialCpp.logout(2);
        WebView web = openLoginPage();
        assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=RT", shadowOf(web).getLastLoadedUrl());
        logIn();

        assertEquals(asList(2), call("onLoginSuccess").args);
        WebServer.Request exchange = requests("/oauth/access_token").get(0);
        // The verifier travels as the POST body of the exchange.
        assertEquals("POST oauth_verifier=V", exchange.method + " " + exchange.body);
        assertTrue(MCSocialCpp.isLoggedIn(2));
        assertEquals("AT AS", MCSocialCpp.getAuthInfo(2).accessToken() + " " + MCSocialCpp.getAuthInfo(2).tokenSecret());
        // Read back from preferences, apart from the in-memory login, to show that the user id and
        // screen name were stored too.
        MCSTwitterAuthInfo saved = MCSTwitterAuthInfo.load(MCSocial.getAppContext());
        assertEquals("AT AS 42 jw",
                saved.accessToken() + " " + saved.tokenSecret() + " " + saved.userId() + " " + saved.screenName());

        MCSocialCpp.logout(2);
        assertFalse(MCSocialCpp.isLoggedIn(2));
        assertNull(MCSocialCpp.getAuthInfo(2));
        // After logout, the stored info still loads but is no longer valid.
        assertFalse(MCSTwitterAuthInfo.load(MCSocial.getAppContext()).isValid());

        openLoginPage();
        // Dismissing the dialog during login is reported as a user cancel, and no login results.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(call("onLoginError").arg(1) instanceof MCSUserCancelException);
        assertFalse(MCSocialCpp.isLoggedIn(2));
    }

    @Test
    public void getsCurrentUserOneUserAndUsersByIdsInChunks() throws Exception {
        logIn();
        answer("users/show.json?user_id=42", 200, user(42, "jw"));
        // A 404 carrying error code 34 is turned into MCSNotFoundException.
        answer("users/show.json?user_id=7", 404,
                "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
        answer("users/lookup.json", 200, "[" + user(5, "a") + "]");
        List<String> ids = new ArrayList<String>();
        for (int i = 1; i <= 150; i++)
            ids.add(String.valueOf(i));

        MCSocialCpp.getCurrentUser(2);
        MCSUser me = (MCSUser) call("onCurrentUserSuccess").arg(1);
        assertEquals("42 jw N jw Moscow", me.userId() + " " + me.nick() + " " + me.fullName() + " " + me.location());
        // At 48x48 the "_normal" URL is kept; at 200x200 the suffix is dropped, giving the
        // full-size image.
        assertEquals("https://pbs.twimg.com/p/42_normal.png", me.getAvatarUrl(48, 48));
        assertEquals("https://pbs.twimg.com/p/42.png", me.getAvatarUrl(200, 200));
        MCSocialCpp.getUser(2, "7");
        assertTrue(call("onUserError").arg(1) instanceof MCSNotFoundException);
        MCSocialCpp.getUsers(2, ids);
        // The lookup answer holds one user, so two users back means two lookup requests.
        assertEquals(2, ((List<?>) call("onUsersSuccess").arg(1)).size());

        List<WebServer.Request> lookups = requests("/1.1/users/lookup.json");
        assertEquals(2, lookups.size());
        // %2C is the URL-encoded comma. The first lookup carries ids 1 through 100 and stops
        // before 101; the second starts at 101 and ends at 150.
        assertTrue(lookups.get(0).query.contains("user_id=1%2C2%2C") && lookups.get(0).query.contains("%2C100&")
                && !lookups.get(0).query.contains("101"));
        assertTrue(lookups.get(1).query.contains("user_id=101%2C") && lookups.get(1).query.contains("%2C150&"));
    }

    @Test
    public void getsFollowersAndFollowingsIdsPageByPage() throws Exception {
        logIn();
        // Paging by cursor: -1 asks for the first page, next_cursor 5 leads to a request with
        // cursor=5, and next_cursor 0 ends the loop.
        answer("followers/ids.json?cursor=-1", 200, "{\"ids\":[1,2],\"next_cursor\":5,\"previous_cursor\":0}");
        answer("followers/ids.json?cursor=5", 200, "{\"ids\":[3],\"next_cursor\":0,\"previous_cursor\":-5}");
        answer("friends/ids.json?cursor=-1", 200, "{\"ids\":[2,4],\"next_cursor\":0,\"previous_cursor\":0}");

        MCSocialCpp.getFriendsIds(2);
        // Followers 1,2,3 come first, then followings 2,4 with the repeated 2 dropped, giving
        // 1,2,3,4.
        assertEquals(asList(2, asList("1", "2", "3", "4")), call("onFriendsIdsSuccess").args);
        MCSocialCpp.twitterGetFollowersIds();
        // The first argument tells which list arrived: true for followers, false for followings.
        assertEquals(asList(true, asList("1", "2", "3")), call("onTwitterIdsSuccess").args);
        NativeCalls.clear();
        MCSocialCpp.twitterGetFollowingsIds();
        assertEquals(asList(false, asList("2", "4")), call("onTwitterIdsSuccess").args);
    }

    @Test
    public void postsStatusWithAndWithoutImage() throws Exception {
        logIn();
        answer("statuses/update.json", 200, "{\"id\":1001,\"text\":\"hi\"}");
        answer("statuses/update_with_media.json", 200, "{\"id\":1002,\"text\":\"pic\"}");
        MCSPost post = new MCSPost();
        post.message = "hi";
        MCSocialCpp.postOnWall(2, post);
        // The numeric status id 1001 reaches the native side as the string "1001".
        assertEquals(asList(2, "1001"), call("onPostSuccess").args);
        assertTrue(requests("/1.1/statuses/update.json").get(0).body.contains("status=hi"));

        NativeCalls.clear();
        post.message = "pic";
        // With an image the post goes to update_with_media.json. The bitmap is first written to
        // twitter_image_tmp in the cache directory, then sent as the multipart part media[].
        post.image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        MCSocialCpp.postOnWall(2, post);
        assertEquals(asList(2, "1002"), call("onPostSuccess").args);
        assertTrue(new File(MCSocial.getAppContext().getCacheDir(), "twitter_image_tmp").length() > 0);
        String body = requests("/1.1/statuses/update_with_media.json").get(0).body;
        assertTrue(body.contains("name=\"media[]\"; filename=\"twitter_image_tmp\"") && body.contains("pic"));
    }

    @Test
    public void sendsInvitesAsDirectMessages() throws Exception {
        logIn();
        // One answer serves every direct message, one request per recipient.
        answer("direct_messages/events/new.json", 200, "{\"event\":{\"type\":\"message_create\",\"id\":\"9\","
                + "\"created_timestamp\":\"1500000000000\",\"message_create\":{\"target\":{\"recipient_id\":\"5\"},"
                + "\"sender_id\":\"42\",\"message_data\":{\"text\":\"Join\",\"entities\":{}}}}}");

        MCSInvite invite = (MCSInvite) invite("Join", asList("5", "6"));
        assertEquals(asList("5", "6"), invite.invitedUserIds());
        assertEquals(2, invite.socialId());
        // The second request is for user 6; the recipient id is sent as a JSON number, not a
        // string.
        assertTrue(requests("/1.1/direct_messages/events/new.json").get(1).body
                .contains("{\"recipient_id\":6},\"message_data\":{\"text\":\"Join\"}"));
        // An empty message or an empty recipient list is refused as incomplete data.
        assertTrue(invite("", asList("5")) instanceof MCSIncompleteDataException);
        assertTrue(invite("Join", new ArrayList<String>()) instanceof MCSIncompleteDataException);
        // With the answers cleared, the send fails with a plain MCSocialException. Two requests
        // are recorded after the clear, one for each recipient.
        WebServer.clear();
        Object error = invite("Join", asList("5", "6"));
        assertTrue(error instanceof MCSocialException && !(error instanceof MCSIncompleteDataException));
        assertEquals(2, WebServer.requests().size());
    }

    @Test
    public void eachOperationNeedsLogin() throws Exception {
        // Logs out first, because a login from an earlier test may still be in place.
        MCSocialCpp.logout(2);
        MCSocialCpp.getCurrentUser(2);
        MCSocialCpp.getUser(2, "7");
        MCSocialCpp.getUsers(2, asList("7"));
        MCSocialCpp.getFriendsIds(2);
        MCSocialCpp.postOnWall(2, new MCSPost());
        MCSocialCpp.twitterGetFollowersIds();
        MCSocialCpp.twitterGetFollowingsIds();
        assertTrue(invite("Join", asList("5")) instanceof MCSNotLoggedInException);

        for (String m : asList("onCurrentUserError", "onUserError", "onUsersError", "onFriendsIdsError", "onPostError"))
            assertTrue(m, call(m).arg(1) instanceof MCSNotLoggedInException);
        // Both follower and following requests report onTwitterIdsError, so two calls are recorded
        // under that name.
        assertEquals(2, NativeCalls.named("onTwitterIdsError").size());
        assertTrue(NativeCalls.last("onTwitterIdsError").arg(1) instanceof MCSNotLoggedInException);
        assertTrue(WebServer.requests().isEmpty());
    }
}

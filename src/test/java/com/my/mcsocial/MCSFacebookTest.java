/*
 * Drives the Facebook side of the social layer through MCSocialCpp, MCSocialFacebookHelper,
 * MCSocialImageLoader and AppEvents, and checks the callbacks recorded in NativeCalls. For
 * Facebook dialogs, the test reads the intent the game activity started for a request code and
 * feeds a result back through the game's onActivityResult. Graph requests go to the local
 * WebServer, which gives canned answers per host and path and records each request. Each test
 * starts a new game activity and resets the current access token, the MCSLifecycle result
 * listeners, the server log and the recorded calls. Results of background work are waited for by
 * polling.
 */
package com.my.mcsocial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.appevents.AppEventsLogger;
import com.my.juggernautwars.JuggernautWars;

import engine.NativeCalls;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.WebServer;

/** Facebook (social id 1): login, users, friends, posts, invites, Open Graph, gifts, images and app events: the C++ side's calls, answered by the Facebook and web stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MCSFacebookTest {
    /**
     * This is the host whose paths are passed to WebServer.answer for Graph calls.
     */
    private static final String GRAPH = "graph.facebook.com";
    private JuggernautWars game;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, for the Graph host and the image host used by the download
        // test; per-test state is cleared in startGame instead.
        WebServer.start(GRAPH, "img.example");
    }

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(JuggernautWars.class).setup().get();
        AccessToken.setCurrentAccessToken(null);
        // Drops result listeners an earlier test may have left registered, so they cannot react to
        // this test's activity results.
        ReflectionHelpers.<List<?>>getStaticField(MCSLifecycle.class, "mResultListeners").clear();
        WebServer.clear();
        NativeCalls.clear();
    }

    private static void logIn(String... permissions) {
        // Sets token "tok" for user 42 with the given permissions, valid for one hour (3,600,000
        // ms), so calls see a logged-in user without the login dialog.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "42", Arrays.asList(permissions),
                new Date(System.currentTimeMillis() + 3600_000)));
    }

    /** The activity the game started for this request code. */
    private Intent started(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // Checking the request code makes sure the flow opened the expected kind of Facebook
        // activity.
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** The started activity's result, handed back through the game activity's onActivityResult. */
    private void finish(Intent started, int resultCode, String... extras) {
        Intent data = new Intent();
        // extras must come in key, value pairs, for example ("post_id", "42_4") for one extra.
        for (int i = 0; i < extras.length; i += 2)
            data.putExtra(extras[i], extras[i + 1]);
        shadowOf(game).receiveResult(started, resultCode, data);
    }

    /** Waits (bounded) for the engine to receive this call. */
    private static NativeCalls.Call await(String method) throws InterruptedException {
        // Polls up to 500 times, idling the main looper and sleeping 10 ms each time (about 5
        // seconds), so that background network work can post its result. The assertion message
        // names the method if the call never arrives.
        for (int i = 0; i < 500 && NativeCalls.last(method) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(method, NativeCalls.last(method));
        return NativeCalls.last(method);
    }

    private static String query(int index) throws Exception {
        // Requests are recorded in arrival order. The query is URL-decoded so tests can search for
        // plain text such as "fields=id,name".
        return URLDecoder.decode(WebServer.requests().get(index).query, "UTF-8");
    }

    @Test
    public void loginCancelErrorAuthInfoLogoutAndExpiry() throws Exception {
        // Social id 1 is Facebook; the login activity it starts asks at least for public_profile.
        MCSocialCpp.login(1);
        Intent login = started(FacebookActivity.LOGIN_REQUEST);
        assertTrue(login.getStringExtra(FacebookActivity.EXTRA_PERMISSIONS).contains("public_profile"));
        // The expiry is given in milliseconds and getAuthInfo reports it in seconds, hence expires
        // / 1000.
        long expires = System.currentTimeMillis() + 7200_000;
        Intent data = new Intent().putExtra("access_token", "T1").putExtra("user_id", "42").putExtra("expires", expires);
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, data);
        assertEquals(1, NativeCalls.last("onLoginSuccess").arg(0));
        assertTrue(MCSocialCpp.isLoggedIn(1));
        MCSAuthInfo auth = MCSocialCpp.getAuthInfo(1);
        assertEquals("T1", auth.accessToken());
        assertEquals(expires / 1000, auth.expirationDate());
        MCSocialCpp.logout(1);
        assertFalse(MCSocialCpp.isLoggedIn(1));

        MCSocialCpp.login(1);
        // A cancelled result maps to MCSUserCancelException. An OK result carrying an "error"
        // extra maps to a plain MCSocialException whose description is that text.
        finish(started(FacebookActivity.LOGIN_REQUEST), Activity.RESULT_CANCELED);
        assertTrue(NativeCalls.last("onLoginError").arg(1) instanceof MCSUserCancelException);
        MCSocialCpp.login(1);
        finish(started(FacebookActivity.LOGIN_REQUEST), Activity.RESULT_OK, "error", "denied");
        MCSocialException error = (MCSocialException) NativeCalls.last("onLoginError").arg(1);
        assertFalse(error instanceof MCSUserCancelException);
        assertEquals("denied", error.getDescription());

        // A token that expired 1000 ms after the epoch counts as logged out, and after isLoggedIn
        // the current token is gone.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "42", new ArrayList<String>(), new Date(1000)));
        assertFalse(MCSocialCpp.isLoggedIn(1));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void notLoggedInOperationsFail() throws Exception {
        // Every call here runs without a token. Each must fail with MCSNotLoggedInException, and
        // none may send a request to the server.
        MCSocialCpp.getCurrentUser(1);
        MCSocialCpp.getUser(1, "7");
        MCSocialCpp.getUsers(1, Arrays.asList("7"));
        MCSocialCpp.getFriendsIds(1);
        MCSocialCpp.postOnWall(1, new MCSPost());
        MCSocialCpp.postOnWallDialog(1, new MCSPost());
        MCSInvite invite = new MCSInvite();
        invite.message = "play";
        MCSocialCpp.sendInvite(1, invite);
        MCSOpenGraphRequest og = new MCSOpenGraphRequest();
        og.namespace = "jw";
        og.action = "send";
        MCSocialCpp.facebookOpenGraphTimeline(og);
        MCSocialFacebookHelper.checkRequests();
        // deleteRequestWithId is called by reflection rather than directly.
        ReflectionHelpers.callStaticMethod(MCSocialFacebookHelper.class, "deleteRequestWithId",
                ReflectionHelpers.ClassParameter.from(String.class, "5"));
        ShadowLooper.idleMainLooper();

        for (String m : new String[] {"onCurrentUserError", "onUserError", "onUsersError", "onFriendsIdsError",
                "onPostError", "onPostDialogError", "onInviteError"})
            assertTrue(m, NativeCalls.last(m).arg(1) instanceof MCSNotLoggedInException);
        assertTrue(NativeCalls.last("onFacebookOpenGraphError").arg(0) instanceof MCSNotLoggedInException);
        // checkRequests reports its error as a string, so only the exception's class name is
        // looked for in it.
        assertTrue(((String) NativeCalls.last("onCheckRequestsError").arg(0)).contains("MCSNotLoggedInException"));
        assertNotNull(NativeCalls.last("onDeleteRequestError"));
        assertTrue(WebServer.requests().isEmpty());
    }

    @Test
    public void currentUserAndOneUser() throws Exception {
        logIn();
        // The current user comes from /me with fields id, name, birthday, gender and location, and
        // the access token travels in the query.
        WebServer.answer(GRAPH, "/me", 200, "{\"id\":\"42\",\"name\":\"Ann Lee\",\"birthday\":\"05/17\","
                + "\"gender\":\"female\",\"location\":{\"name\":\"Oslo\"}}");
        MCSocialCpp.getCurrentUser(1);
        MCSUser me = (MCSUser) await("onCurrentUserSuccess").arg(1);
        assertEquals("42", me.userId());
        assertEquals("Ann Lee", me.fullName());
        // A birthday of "05/17" has no year, so the date prints day.month.year with 0 as the year:
        // 17.5.0.
        assertEquals("17.5.0", me.birthDate().toString());
        assertEquals("Oslo", me.location());
        assertEquals("female", me.gender());
        assertTrue(query(0).contains("fields=id,name,birthday,gender,location"));
        assertTrue(query(0).contains("access_token=tok"));

        WebServer.answer(GRAPH, "/7", 200, "{\"id\":\"7\",\"name\":\"Bo\",\"birthday\":\"12/03/1990\"}");
        MCSocialCpp.getUser(1, "7");
        // "12/03/1990" is read as month/day/year and printed day first: 3.12.1990.
        assertEquals("3.12.1990", ((MCSUser) await("onUserSuccess").arg(1)).birthDate().toString());

        // A 400 answer with Graph error code 100 is reported as MCSNotFoundException.
        WebServer.answer(GRAPH, "/8", 400, "{\"error\":{\"message\":\"Unsupported get request\",\"code\":100}}");
        MCSocialCpp.getUser(1, "8");
        assertTrue(await("onUserError").arg(1) instanceof MCSNotFoundException);
    }

    @Test
    public void friendsIdsAndUsersFromTheFriendsCache() throws Exception {
        logIn();
        WebServer.answer(GRAPH, "/me/friends", 200, "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"},{\"id\":\"9\",\"name\":\"Cy\"}]}");
        MCSocialCpp.getFriendsIds(1);
        // Friend ids keep the order the server lists them in.
        assertEquals(Arrays.asList("7", "9"), await("onFriendsIdsSuccess").arg(1));

        // Answered from the friends just fetched: "9" is found and "11", not a friend, is left
        // out. Only the one friends request is ever sent.
        MCSocialCpp.getUsers(1, Arrays.asList("9", "11"));
        List<?> users = (List<?>) await("onUsersSuccess").arg(1);
        assertEquals(1, users.size());
        assertEquals("Cy", ((MCSUser) users.get(0)).fullName());
        assertEquals(1, WebServer.requests().size());
    }

    @Test
    public void postOnWallWithLinkOrImage() throws Exception {
        logIn("publish_actions");
        // A post without an image goes to /me/feed with the link in the body. Once an image is
        // set, the same post goes to /me/photos as a multipart upload with a "picture" file part.
        WebServer.answer(GRAPH, "/me/feed", 200, "{\"id\":\"42_1\"}");
        WebServer.answer(GRAPH, "/me/photos", 200, "{\"id\":\"42_2\"}");
        MCSPost post = new MCSPost();
        post.message = "hi";
        post.link = "https://jw.example/";
        MCSocialCpp.postOnWall(1, post);
        assertEquals("42_1", await("onPostSuccess").arg(1));
        assertEquals("POST /me/feed", WebServer.requests().get(0).method + " " + WebServer.requests().get(0).path);
        assertTrue(WebServer.requests().get(0).body.contains("https://jw.example/"));

        // Cleared so that await sees the second onPostSuccess, not the first.
        NativeCalls.clear();
        post.image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        MCSocialCpp.postOnWall(1, post);
        assertEquals("42_2", await("onPostSuccess").arg(1));
        assertEquals("/me/photos", WebServer.requests().get(1).path);
        assertTrue(WebServer.requests().get(1).body.contains("name=\"picture\"; filename="));
    }

    @Test
    public void postWaitsForThePublishLogin() throws Exception {
        // The user is logged in without publish_actions, so postOnWall first asks for that
        // permission through a login activity and sends nothing until it returns.
        logIn();
        WebServer.answer(GRAPH, "/me/feed", 200, "{\"id\":\"42_3\"}");
        MCSPost post = new MCSPost();
        post.message = "hi";
        MCSocialCpp.postOnWall(1, post);
        List<?> listeners = ReflectionHelpers.getStaticField(MCSLifecycle.class, "mResultListeners");
        // Waits up to about 5 seconds for a result listener to be registered, so the login result
        // below has a receiver.
        for (int i = 0; i < 500 && listeners.isEmpty(); i++)
            Thread.sleep(10);
        Intent login = started(FacebookActivity.LOGIN_REQUEST);
        assertEquals("publish_actions", login.getStringExtra(FacebookActivity.EXTRA_PERMISSIONS));
        assertTrue(WebServer.requests().isEmpty());

        // Once the permission is granted the post goes out; this login is not reported to the
        // engine as onLoginSuccess.
        finish(login, Activity.RESULT_OK, "access_token", "T2", "permissions", "publish_actions");
        assertEquals("42_3", await("onPostSuccess").arg(1));
        assertNull(NativeCalls.last("onLoginSuccess"));
    }

    @Test
    public void postDialogSharesTheLink() throws Exception {
        logIn();
        MCSPost post = new MCSPost();
        post.message = "hi";
        post.link = "https://jw.example/";
        // The share dialog gets the post's link as "link" and its message as "description"; its
        // post_id result becomes the success value.
        MCSocialCpp.postOnWallDialog(1, post);
        ShadowLooper.idleMainLooper();
        Intent share = started(FacebookActivity.SHARE_REQUEST);
        assertEquals("https://jw.example/", share.getStringExtra("link"));
        assertEquals("hi", share.getStringExtra("description"));

        finish(share, Activity.RESULT_OK, "post_id", "42_4");
        assertEquals("42_4", NativeCalls.last("onPostDialogSuccess").arg(1));
    }

    @Test
    public void gameRequestAndAppInvite() throws Exception {
        logIn();
        MCSInvite invite = new MCSInvite();
        // An empty message makes the invite fail with MCSIncompleteDataException.
        invite.message = "";
        MCSocialCpp.sendInvite(1, invite);
        ShadowLooper.idleMainLooper();
        assertTrue(NativeCalls.last("onInviteError").arg(1) instanceof MCSIncompleteDataException);

        invite.message = "play";
        // With target user ids, the invite opens a game request addressed to them. The result's
        // "request" extra and its to[n] extras come back as the invite id and the invited ids.
        invite.setUserIdsToInvite(Arrays.asList("7", "9"));
        MCSocialCpp.sendInvite(1, invite);
        ShadowLooper.idleMainLooper();
        Intent request = started(FacebookActivity.GAME_REQUEST_REQUEST);
        assertEquals(Arrays.asList("7", "9"), request.getStringArrayListExtra("to"));
        finish(request, Activity.RESULT_OK, "request", "r1", "to[0]", "7", "to[1]", "9");
        NativeCalls.Call sent = NativeCalls.last("onInviteSuccess");
        assertEquals("r1", sent.arg(1));
        assertEquals(Arrays.asList("7", "9"), sent.arg(2));

        List<MCSInvite> invited = new ArrayList<MCSInvite>();
        // Setting data to an app link makes sendInvite open the app invite dialog, with the link
        // as app_link_url. Here it is called on MCSFacebook with a callback instead of through
        // MCSocialCpp.
        invite.data = "https://fb.me/jw";
        MCSFacebook.instance().sendInvite(invite, new MCSocial.InviteCallback() {
            public void onSuccess(MCSocial network, MCSInvite result) {
                invited.add(result);
            }

            public void onError(MCSocial network, MCSocialException ex) {
                fail(ex.getDescription());
            }
        });
        ShadowLooper.idleMainLooper();
        Intent appInvite = started(FacebookActivity.APP_INVITE_REQUEST);
        assertEquals("https://fb.me/jw", appInvite.getStringExtra("app_link_url"));
        finish(appInvite, Activity.RESULT_OK, "request", "r2", "to[0]", "9");
        assertEquals("r2", invited.get(0).inviteId());
        assertEquals(Arrays.asList("9"), invited.get(0).invitedUserIds());
    }

    @Test
    public void openGraphSharesOrNeedsNamespaceAndAction() throws Exception {
        logIn();
        // A plain share is completed first. The onPostDialogSuccess count is still 1 afterwards,
        // so the Open Graph share below is not reported as a wall-post dialog.
        MCSocialCpp.postOnWallDialog(1, new MCSPost());
        ShadowLooper.idleMainLooper();
        finish(started(FacebookActivity.SHARE_REQUEST), Activity.RESULT_OK, "post_id", "42_1");
        MCSOpenGraphRequest og = new MCSOpenGraphRequest();
        og.action = "send";
        // Missing namespace, then missing action: each fails with a description ending in the
        // missing field's name, in that order.
        MCSocialCpp.facebookOpenGraphTimeline(og);
        og.namespace = "jw";
        og.action = null;
        MCSocialCpp.facebookOpenGraphTimeline(og);
        ShadowLooper.idleMainLooper();
        List<NativeCalls.Call> errors = NativeCalls.named("onFacebookOpenGraphError");
        assertTrue(((MCSocialException) errors.get(0).arg(0)).getDescription().endsWith("namespace"));
        assertTrue(((MCSocialException) errors.get(1).arg(0)).getDescription().endsWith("action"));

        og.action = "send";
        // The params become an object bundle inside the action. With action "send", og:type is
        // "send" and the object sits under the key "gift".
        og.params.put("og:title", "Sword");
        MCSocialCpp.facebookOpenGraphTimeline(og);
        ShadowLooper.idleMainLooper();
        Intent share = started(FacebookActivity.SHARE_REQUEST);
        Bundle action = share.getBundleExtra("action");
        assertEquals("send", action.getString("og:type"));
        assertEquals("Sword", action.getBundle("gift").getString("og:title"));
        finish(share, Activity.RESULT_OK, "post_id", "42_5");
        assertEquals("42_5", NativeCalls.last("onFacebookOpenGraphSuccess").arg(0));
        assertEquals(1, NativeCalls.named("onPostDialogSuccess").size());

        // Cancelling the Open Graph share gives MCSUserCancelException on the Open Graph error
        // callback.
        MCSocialCpp.facebookOpenGraphTimeline(og);
        ShadowLooper.idleMainLooper();
        finish(started(FacebookActivity.SHARE_REQUEST), Activity.RESULT_CANCELED);
        assertTrue(NativeCalls.last("onFacebookOpenGraphError").arg(0) instanceof MCSUserCancelException);
    }

    @Test
    public void giftRequestCheckAndDeleteRequests() throws Exception {
        logIn();
        // Recipients arrive as one comma-separated string, "7,9", and are split into the request's
        // to list.
        MCSocialFacebookHelper.sendGiftRequest("obj1", "send", "7,9", "Accept", "A gift");
        ShadowLooper.idleMainLooper();
        Intent gift = started(FacebookActivity.GAME_REQUEST_REQUEST);
        assertEquals("obj1", gift.getStringExtra("object_id"));
        assertEquals(Arrays.asList("7", "9"), gift.getStringArrayListExtra("to"));
        finish(gift, Activity.RESULT_OK, "request", "g1");
        assertEquals("g1", NativeCalls.last("onGiftRequestSuccess").arg(0));

        // checkRequests joins the ids from /me/apprequests with commas, giving "11,12". An answer
        // without a data array, or one that is not JSON, is reported as an error.
        WebServer.answer(GRAPH, "/me/apprequests", 200, "{\"data\":[{\"id\":\"11\"},{\"id\":\"12\"}]}");
        MCSocialFacebookHelper.checkRequests();
        assertEquals("11,12", await("onCheckRequestsSuccess").arg(0));
        for (String broken : new String[] {"{\"paging\":{}}", "<html>busy</html>"}) {
            NativeCalls.clear();
            WebServer.answer(GRAPH, "/me/apprequests", 200, broken);
            MCSocialFacebookHelper.checkRequests();
            await("onCheckRequestsError");
        }

        // Deleting request 11 sends DELETE to /11. It is the fourth request this test makes (three
        // apprequests fetches, then this one), hence index 3.
        WebServer.answer(GRAPH, "/11", 200, "{\"success\":true}");
        ReflectionHelpers.callStaticMethod(MCSocialFacebookHelper.class, "deleteRequestWithId",
                ReflectionHelpers.ClassParameter.from(String.class, "11"));
        assertEquals("11", await("onDeleteRequestSuccess").arg(0));
        assertEquals("DELETE", WebServer.requests().get(3).method);
    }

    @Test
    public void imageDownloadGivesBase64OrEmptyData() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        // The body is expected back as NO_WRAP Base64, after the social id and the URL.
        WebServer.answer("img.example", "/a.png", 200, png);
        MCSocialImageLoader.downloadImage(1, "https://img.example/a.png");
        NativeCalls.Call image = await("onImageDownloaded");
        assertEquals(Arrays.asList(1, "https://img.example/a.png", Base64.encodeToString(png, Base64.NO_WRAP)), image.args);

        NativeCalls.clear();
        // A path the server has no answer for gives empty image data instead of an error callback.
        MCSocialImageLoader.downloadImage(1, "https://img.example/missing.png");
        assertEquals("", await("onImageDownloaded").arg(2));
    }

    @Test
    public void appEventsReachTheLogger() {
        // AppEvents helpers log to AppEventsLogger in call order. The event names and parameter
        // keys checked below differ per helper, some using the logger's standard names and others
        // custom ones.
        AppEventsLogger.clearRecordedEvents();
        AppEvents.playerLevel(5);
        AppEvents.heroCount(3);
        AppEvents.vipLevel(2);
        AppEvents.defeatFirstBoss(1);
        AppEvents.completedPVELevel(4);
        AppEvents.completeTutorial();
        AppEvents.fbConnect(1);
        AppEvents.subscription();
        AppEvents.purchase(1.5f, "USD");
        AppEvents.purchaseCustom("pay", 2, 7, 4.5f, "EUR");

        List<String> names = new ArrayList<String>();
        List<Bundle> events = AppEventsLogger.getRecordedEvents();
        for (Bundle event : events)
            names.add(event.getString("_eventName"));
        assertEquals(Arrays.asList("fb_mobile_level_achieved", "heroCount", "vipLevel", "defeatedFirstBoss",
                "completedPVELevel", "fb_mobile_tutorial_completion", "fbConnect", "subscription", "fb_mobile_purchase", "pay"), names);
        // Levels and counts are logged as strings, and tutorial success as "True". The standard
        // purchase puts its amount in _valueToSum as a double, while the custom one uses
        // valueToSum as a float with int PaymentNumber and Level.
        assertEquals("5", events.get(0).getString("LEVEL"));
        assertEquals("3", events.get(1).getString("heroCount"));
        assertEquals("2", events.get(2).getString("LEVEL"));
        assertEquals("4", events.get(4).getString("level"));
        assertEquals("True", events.get(5).getString("SUCCESS"));
        assertEquals(1.5, events.get(8).getDouble("_valueToSum"), 1e-9);
        assertEquals("USD", events.get(8).getString("fb_currency"));
        assertEquals(2, events.get(9).getInt("PaymentNumber"));
        assertEquals(7, events.get(9).getInt("Level"));
        assertEquals(4.5f, events.get(9).getFloat("valueToSum"), 1e-6);
        assertEquals("EUR", events.get(9).getString("Currency"));
    }
}

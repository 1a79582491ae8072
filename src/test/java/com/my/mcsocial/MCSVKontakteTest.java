/*
 * Drives VK (social id 5) through MCSocialCpp and checks the native callbacks that NativeCalls
 * records against JSON answers queued per API method. The VK login activity is simulated by
 * delivering its result to the game activity. startGame() resets the network singleton, the SDK's
 * in-memory token and its token trackers before building a new JuggernautWars activity. restart()
 * repeats that reset mid-test to show what survives in preferences. params() decodes the form body
 * of the last request for a method. await() and idleUntil() poll while idling the main looper,
 * because results arrive asynchronously.
 */
package com.my.mcsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.my.juggernautwars.JuggernautWars;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;

import engine.NativeCalls;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.WebServer;

/** Login, users, friends, posts, invites and groups for VK (social 5) through MCSocialCpp, api.vk.com answered by the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MCSVKontakteTest {
    /**
     * FULL fills every profile field. SPARSE has an empty nickname, a birth date without a year,
     * no country or city, and only photo_max, so the fallbacks can be checked.
     */
    private static final String FULL = "{\"id\":123,\"first_name\":\"Ivan\",\"last_name\":\"Petrov\",\"nickname\":\"Vanya\","
            + "\"screen_name\":\"ivan\",\"sex\":1,\"bdate\":\"5.6.1990\",\"country\":{\"id\":1,\"title\":\"Russia\"},"
            + "\"city\":{\"id\":1,\"title\":\"Moscow\"},\"photo_50\":\"p50\",\"photo_100\":\"p100\",\"photo_200\":\"p200\",\"photo_max\":\"pmax\"}";
    private static final String SPARSE = "{\"id\":7,\"first_name\":\"Olga\",\"last_name\":\"K\",\"nickname\":\"\","
            + "\"screen_name\":\"olga\",\"sex\":2,\"bdate\":\"3.4\",\"photo_max\":\"omax\"}";
    /**
     * Kept so login() can take the intent started for result and deliver a result back to this
     * activity.
     */
    private JuggernautWars game;

    @BeforeClass
    public static void startServer() throws Exception {
        WebServer.start("api.vk.com", "pu.vk.com");
    }

    @Before
    public void startGame() throws Exception {
        NativeCalls.clear();
        WebServer.clear();
        restart();
        // Nulled before the activity is built, so no context from an earlier test's activity is
        // left in it.
        clearStatic(MCSocial.class, "mAppContext");
        game = Robolectric.buildActivity(JuggernautWars.class).setup().get();
    }

    /** A new process: the network object, the SDK's token in memory and its trackers are gone; preferences stay. */
    private static void restart() throws Exception {
        clearStatic(MCSVKontakte.class, "mInstance");
        clearStatic(VKAccessToken.class, "current");
        // trackers is a static list; it is emptied in place rather than replaced.
        Field trackers = VKAccessTokenTracker.class.getDeclaredField("trackers");
        trackers.setAccessible(true);
        ((List<?>) trackers.get(null)).clear();
    }

    /**
     * Sets a static field to null by reflection, so private fields can be reset too.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The C++ side asks for login; the VK login activity answers through the game's onActivityResult. */
    private void login(int resultCode, int expiresIn) {
        // login(5) starts an activity for result. The test answers it with token "tok", user 123,
        // secret "sec" and the given expires_in, then idles the looper so the resulting callbacks
        // run.
        MCSocialCpp.login(5);
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(started, resultCode, new Intent().putExtra("access_token", "tok")
                .putExtra("user_id", "123").putExtra("secret", "sec").putExtra("expires_in", expiresIn));
        ShadowLooper.idleMainLooper();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, about three seconds. It idles before sleeping in each round and
        // returns quietly on timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static NativeCalls.Call await(String method) throws InterruptedException {
        idleUntil(() -> NativeCalls.last(method) != null);
        return NativeCalls.last(method);
    }

    private static int code(String method) throws InterruptedException {
        List<Object> args = await(method).args;
        // The error is taken as the last argument, so this works whatever number of arguments a
        // callback has.
        return ((MCSocialException) args.get(args.size() - 1)).getCode();
    }

    private static void answer(String method, String json) {
        WebServer.answer("api.vk.com", "/method/" + method, 200, json);
    }

    /** The form parameters ("name=value") of the last request for this method. */
    private static List<String> params(String method) throws Exception {
        List<String> params = new ArrayList<>();
        for (WebServer.Request request : WebServer.requests()) {
            if (request.path.equals("/method/" + method)) {
                params.clear();
                for (String param : request.body.split("&"))
                    params.add(URLDecoder.decode(param, "UTF-8"));
            }
        }
        return params;
    }

    /**
     * Asks for avatars at four sizes, to show which photo field each size picks.
     */
    private static String describe(MCSUser u) {
        return u.userId() + " " + u.nick() + " " + u.fullName() + " " + u.gender() + " " + u.birthDate() + " "
                + u.location() + " " + u.getAvatarUrl(50, 50) + " " + u.getAvatarUrl(100, 100) + " "
                + u.getAvatarUrl(200, 200) + " " + u.getAvatarUrl(400, 400);
    }

    @Test
    public void loginGivesTheTokenAndLogoutForgetsIt() throws Exception {
        login(Activity.RESULT_OK, 3600);
        assertEquals(5, NativeCalls.last("onLoginSuccess").arg(0));
        assertTrue(MCSocialCpp.isLoggedIn(5));
        MCSAuthInfo info = MCSocialCpp.getAuthInfo(5);
        assertEquals("tok sec", info.accessToken() + " " + info.tokenSecret());
        // The expiration is in seconds: the token's creation time in milliseconds divided by 1000,
        // plus expires_in 3600.
        assertEquals(VKAccessToken.currentToken().created / 1000 + 3600, info.expirationDate());

        MCSocialCpp.logout(5);
        assertFalse(MCSocialCpp.isLoggedIn(5));
        assertNull(MCSocialCpp.getAuthInfo(5));

        login(Activity.RESULT_CANCELED, 0);
        assertTrue(NativeCalls.last("onLoginError").arg(1) instanceof MCSUserCancelException);
    }

    @Test
    public void loginOutlivesARestartUntilLogout() throws Exception {
        // expires_in 0 gives a token that outlives restart(), which clears only in-memory state.
        login(Activity.RESULT_OK, 0);
        restart();
        assertTrue(MCSocialCpp.isLoggedIn(5));
        assertEquals(0, MCSocialCpp.getAuthInfo(5).expirationDate()); // never expires

        MCSocialCpp.logout(5);
        restart();
        assertFalse(MCSocialCpp.isLoggedIn(5));
        assertEquals(-1, MCSocialCpp.getAuthInfo(5).expirationDate()); // the token logout saved as expired
    }

    @Test
    public void usersComeWithTheirProfiles() throws Exception {
        login(Activity.RESULT_OK, 0);
        answer("users.get", "{\"response\":[" + FULL + "]}");
        MCSocialCpp.getCurrentUser(5);
        // sex 1 maps to female, nickname is used as the nick, and country and city are joined as
        // "Russia, Moscow". photo_50, photo_100, photo_200 and photo_max serve the four sizes.
        assertEquals("123 Vanya Ivan Petrov female 5.6.1990 Russia, Moscow p50 p100 p200 pmax",
                describe((MCSUser) await("onCurrentUserSuccess").arg(1)));
        assertTrue(params("users.get").contains("user_ids=123"));

        answer("users.get", "{\"response\":[" + FULL + "," + SPARSE + "]}");
        MCSocialCpp.getUsers(5, Arrays.asList("123", "7"));
        List<?> users = (List<?>) await("onUsersSuccess").arg(1);
        assertEquals(2, users.size());
        // sex 2 maps to male, and the empty nickname falls back to screen_name. "3.4" becomes
        // "3.4.0", the missing location leaves an empty field, and photo_max serves every size.
        assertEquals("7 olga Olga K male 3.4.0  omax omax omax omax", describe((MCSUser) users.get(1)));

        // VK error 113 is turned into MCSNotFoundException.
        answer("users.get", "{\"error\":{\"error_code\":113,\"error_msg\":\"Invalid user id\"}}");
        MCSocialCpp.getUser(5, "999");
        assertTrue(await("onUserError").arg(1) instanceof MCSNotFoundException);
    }

    @Test
    public void friendsIds() throws Exception {
        login(Activity.RESULT_OK, 0);
        answer("friends.get", "{\"response\":{\"count\":2,\"items\":[11,22]}}");
        MCSocialCpp.getFriendsIds(5);
        // Numeric friend ids reach the native side as strings.
        assertEquals(Arrays.asList("11", "22"), await("onFriendsIdsSuccess").arg(1));
    }

    @Test
    public void wallPostWithLinkAndOnAnotherUsersWall() throws Exception {
        login(Activity.RESULT_OK, 0);
        answer("wall.post", "{\"response\":{\"post_id\":77}}");
        MCSPost post = new MCSPost();
        post.message = "Hi";
        post.link = "http://game.example";
        MCSocialCpp.postOnWall(5, post);
        assertEquals("77", await("onPostSuccess").arg(1));
        // The link is sent in attachments. A post on the user's own wall carries no owner_id.
        assertTrue(params("wall.post").contains("attachments=http://game.example"));
        assertFalse(params("wall.post").toString().contains("owner_id"));

        answer("wall.post", "{\"response\":{\"post_id\":78}}");
        // The callbacks do nothing; the test waits for the post id to be set on the post object
        // instead.
        MCSVKontakte.instance().postOnUserWall(post, "321", new MCSocial.PostOnWallCallback() {
            @Override public void onSuccess(MCSocial social, MCSPost posted) {}

            @Override public void onError(MCSocial social, MCSocialException ex) {}
        });
        idleUntil(() -> "78".equals(post.postId()));
        assertEquals("78", post.postId());
        assertTrue(params("wall.post").contains("owner_id=321"));
    }

    @Test
    public void wallPostWithPhoto() throws Exception {
        login(Activity.RESULT_OK, 0);
        // The photo flow has four steps: get the upload server, upload to the URL it returns, save
        // with the returned hash, then post with attachment "photo" + owner_id + "_" + id, here
        // photo123_456.
        answer("photos.getWallUploadServer", "{\"response\":{\"upload_url\":\"https://pu.vk.com/c1/upload.php\"}}");
        WebServer.answer("pu.vk.com", "/c1/upload.php", 200, "{\"server\":1,\"photo\":\"[]\",\"hash\":\"h\"}");
        answer("photos.saveWallPhoto", "{\"response\":[{\"id\":456,\"owner_id\":123}]}");
        answer("wall.post", "{\"response\":{\"post_id\":79}}");
        MCSPost post = new MCSPost();
        post.message = "Hi";
        post.image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        MCSocialCpp.postOnWall(5, post);
        assertEquals("79", await("onPostSuccess").arg(1));
        assertTrue(params("photos.saveWallPhoto").contains("hash=h"));
        assertTrue(params("wall.post").contains("attachments=photo123_456"));
    }

    @Test
    public void inviteGoesToEveryUser() throws Exception {
        login(Activity.RESULT_OK, 0);
        answer("apps.sendRequest", "{\"response\":555}");
        MCSInvite invite = new MCSInvite();
        invite.message = "Join";
        invite.setUserIdsToInvite(Arrays.asList("11", "22"));
        MCSocialCpp.sendInvite(5, invite);
        // The success carries the social id, the response 555 as a string, and the invited ids.
        assertEquals(Arrays.asList(5, "555", Arrays.asList("11", "22")), await("onInviteSuccess").args);
        // One apps.sendRequest per user: the first request is for 11, and the last is for 22.
        assertEquals(2, WebServer.requests().size());
        assertTrue(WebServer.requests().get(0).body.contains("user_id=11"));
        assertTrue(params("apps.sendRequest").contains("user_id=22"));

        answer("apps.sendRequest", "{\"error\":{\"error_code\":15,\"error_msg\":\"Access denied\"}}");
        MCSocialCpp.sendInvite(5, invite);
        // VK's error code 15 becomes the exception's code.
        assertEquals(15, code("onInviteError"));
    }

    @Test
    public void groupsAnswerOne() throws Exception {
        login(Activity.RESULT_OK, 0);
        for (String method : new String[] {"groups.isMember", "groups.join", "groups.leave"})
            answer(method, "{\"response\":1}");
        MCSocialCpp.isGroupMember(5, "42");
        MCSocialCpp.jointGroup(5, "42");
        MCSocialCpp.leaveGroup(5, "42");
        // All three requests were started before any result was awaited, so each result is awaited
        // separately.
        assertEquals(Arrays.asList(5, "42", true), await("onIsGroupMemberCallback").args);
        assertNotNull(await("onJointGroupSuccess"));
        assertNotNull(await("onLeaveGroupSuccess"));
        assertTrue(params("groups.isMember").contains("user_id=123"));
    }

    @Test
    public void groupsOtherAnswersAndErrors() throws Exception {
        login(Activity.RESULT_OK, 0);
        // For isMember, 0 is a normal answer meaning false. For join, 0 is reported as an error
        // with code 0.
        answer("groups.isMember", "{\"response\":0}");
        answer("groups.join", "{\"response\":0}");
        answer("groups.leave", "{\"error\":{\"error_code\":15,\"error_msg\":\"Access denied\"}}");
        MCSocialCpp.isGroupMember(5, "42");
        MCSocialCpp.jointGroup(5, "42");
        MCSocialCpp.leaveGroup(5, "42");
        assertEquals(false, await("onIsGroupMemberCallback").arg(2));
        assertEquals(0, code("onJointGroupError"));
        assertEquals(15, code("onLeaveGroupError"));

        answer("groups.isMember", "{\"error\":{\"error_code\":100,\"error_msg\":\"bad group\"}}");
        MCSocialCpp.isGroupMember(5, "42");
        assertEquals(100, code("onIsGroupMemberError"));
    }

    @Test
    public void notLoggedInEveryOperationFails() throws Exception {
        // startGame() cleared the SDK's token, so nothing is logged in. The loop below checks that
        // each operation reports MCSNotLoggedInException as its last argument.
        MCSocialCpp.getCurrentUser(5);
        MCSocialCpp.getUser(5, "1");
        MCSocialCpp.getUsers(5, Arrays.asList("1"));
        MCSocialCpp.getFriendsIds(5);
        MCSocialCpp.postOnWall(5, new MCSPost());
        MCSocialCpp.sendInvite(5, new MCSInvite());
        MCSocialCpp.isGroupMember(5, "42");
        MCSocialCpp.jointGroup(5, "42");
        MCSocialCpp.leaveGroup(5, "42");
        ShadowLooper.idleMainLooper();
        for (String method : new String[] {"onCurrentUserError", "onUserError", "onUsersError", "onFriendsIdsError",
                "onPostError", "onInviteError", "onIsGroupMemberError", "onJointGroupError", "onLeaveGroupError"}) {
            List<Object> args = NativeCalls.last(method).args;
            assertTrue(method, args.get(args.size() - 1) instanceof MCSNotLoggedInException);
        }
        assertFalse(MCSocialCpp.isLoggedIn(5));
        assertNull(MCSocialCpp.getAuthInfo(5));
        // None of the refused operations reached the server.
        assertTrue(WebServer.requests().isEmpty());
    }
}

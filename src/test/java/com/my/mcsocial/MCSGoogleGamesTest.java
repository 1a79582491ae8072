/*
 * Drives the Google Play Games side of the social layer, social id 7, through MCSocialCpp and
 * checks the engine callbacks recorded in NativeCalls. PlayServicesStandIn holds the account,
 * token, players, achievements and leaderboards that the games client sees. Each test resets it
 * before starting a game activity, and the After step tears that activity down. Sign-in, consent
 * and Games screens are started for result, read from the game's shadow and answered with
 * receiveResult. Results are collected by repeatedly idling the main looper, because much of the
 * work finishes off the main thread.
 */
package com.my.mcsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.PlayServicesStandIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.my.juggernautwars.JuggernautWars;

import engine.NativeCalls;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import server.WebServer;

/** Google Games (7): sign-in, users, achievements, leaderboards and images, through MCSocialCpp as the C++ side calls it. */
@RunWith(RobolectricTestRunner.class)
public class MCSGoogleGamesTest {
    private ActivityController<JuggernautWars> controller;
    private ShadowActivity game;

    @Before
    public void startGame() {
        // The reset happens before the activity starts, so the activity sees player "me" but no
        // signed-in account until a test sets one.
        PlayServicesStandIn.reset();
        PlayServicesStandIn.playerId = "me";
        PlayServicesStandIn.addPlayer("me", "Me", "https://lh3.googleusercontent.com/me_s", null);
        NativeCalls.clear();
        controller = Robolectric.buildActivity(JuggernautWars.class).setup();
        game = shadowOf(controller.get());
    }

    @After
    public void stopGame() {
        // controller is null when a test has already destroyed the activity, so it is not
        // destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Idles the main looper until the engine got {@code method} (background work included). */
    static NativeCalls.Call await(String method) throws InterruptedException {
        // Up to 300 rounds of idling plus a 10 ms sleep (about 3 seconds). It returns null if the
        // call never came, so the caller fails when it reads the arguments.
        for (int i = 0; i < 300 && NativeCalls.last(method) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return NativeCalls.last(method);
    }

    private Intent started(String action) {
        Intent intent = game.getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void signedInPlayerLogsInIsLoggedInGetsTokenAndLogsOut() throws Exception {
        PlayServicesStandIn.account = "me@gmail.com";
        PlayServicesStandIn.token = "games-token";
        // With an account set, login reports success for social id 7.
        MCSocialCpp.login(7);
        assertEquals(7, await("onLoginSuccess").arg(0));

        MCSocialCpp.checkIsGoogleGamesLoggedIn();
        assertEquals(true, await("onIsGooglePlayLoggedInCallback").arg(0));
        // The auth info carries social id 7 and the token set on PlayServicesStandIn.
        MCSocialCpp.getGamesAuthInfoAsync();
        MCSAuthInfo info = (MCSAuthInfo) await("onGetAuthInfoCallback").arg(0);
        assertEquals(7, info.socialId());
        assertEquals("games-token", info.accessToken());

        MCSocialCpp.logout(7);
        // Idles so the logout completes before the sign-in state is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        NativeCalls.clear();
        MCSocialCpp.checkIsGoogleGamesLoggedIn();
        assertEquals(false, await("onIsGooglePlayLoggedInCallback").arg(0));
    }

    @Test
    public void logoutWhileLoggedOutThenLoginWithoutResolutionFailsWithResolutionShowsSignIn() throws Exception {
        // Logging out while not signed in passes without error. Login with resolution off then
        // fails with SIGN_IN_REQUIRED and starts no activity.
        MCSocialCpp.logout(7);
        shadowOf(Looper.getMainLooper()).idle();
        MCSocialCpp.gamesLogin(7, false);
        MCSGoogleConnectionException error = (MCSGoogleConnectionException) await("onLoginError").arg(1);
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, error.connectionResult().getErrorCode());
        assertNull(game.getNextStartedActivityForResult());

        NativeCalls.clear();
        // With resolution on, the sign-in activity opens; cancelling it gives
        // MCSUserCancelException.
        MCSocialCpp.gamesLogin(7, true);
        shadowOf(Looper.getMainLooper()).idle();
        game.receiveResult(started("com.google.android.gms.SIGN_IN"), Activity.RESULT_CANCELED, null);
        assertTrue(await("onLoginError").arg(1) instanceof MCSUserCancelException);

        MCSocialCpp.gamesLogin(7, true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = started("com.google.android.gms.SIGN_IN");
        // The account is set before the OK result is delivered, so the connection attempt that
        // follows the result finds a signed-in user.
        PlayServicesStandIn.account = "me@gmail.com";
        game.receiveResult(signIn, Activity.RESULT_OK, null);
        assertEquals(7, await("onLoginSuccess").arg(0));
        MCSocialCpp.checkIsGoogleGamesLoggedIn();
        assertEquals(true, await("onIsGooglePlayLoggedInCallback").arg(0));
    }

    @Test
    public void authInfoAfterConsent() throws Exception {
        PlayServicesStandIn.account = "me@gmail.com";
        // With consent needed, the token fetch opens a consent activity. The loop polls until that
        // activity has been started, and consent is switched off before the result so the fetch
        // then returns the token.
        PlayServicesStandIn.consentNeeded = true;
        MCSocialCpp.getGamesAuthInfoAsync();
        Intent consent = null;
        for (int i = 0; i < 300 && consent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = game.getNextStartedActivityForResult();
            consent = next == null ? null : next.intent;
            Thread.sleep(10);
        }
        assertEquals("com.google.android.gms.auth.CONSENT", consent.getAction());
        PlayServicesStandIn.consentNeeded = false;
        game.receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals("token", ((MCSAuthInfo) await("onGetAuthInfoCallback").arg(0)).accessToken());
    }

    @Test
    public void failedTokenFetchAnswersOnTheMainThread() throws Exception {
        PlayServicesStandIn.account = "me@gmail.com";
        MCSocialCpp.checkIsGoogleGamesLoggedIn();
        await("onIsGooglePlayLoggedInCallback");
        PlayServicesStandIn.account = null; // signed out elsewhere: the token fetch fails
        final Thread[] answeredOn = new Thread[1];
        // The callback must run on the main thread even when the token fetch fails. The thread it
        // ran on is recorded and compared with the main looper's thread.
        MCSGoogleGames.instance().getAuthInfoAsync(info -> answeredOn[0] = Thread.currentThread());
        for (int i = 0; i < 300 && answeredOn[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Looper.getMainLooper().getThread(), answeredOn[0]);
    }

    @Test
    public void twoAvatarLoadsOfOneAddressBothAnswer() throws Exception {
        WebServer.start("lh3.googleusercontent.com");
        MCSGoogleGamesUser me = MCSGoogleGamesUser.fromPlayer(PlayServicesStandIn.players.get("me"));
        final int[] loaded = new int[1];
        // Two loads of the same avatar address are started back to back, and both callbacks must
        // fire, bringing the count to 2.
        me.loadAvatar(50, 50, avatar -> loaded[0]++);
        me.loadAvatar(50, 50, avatar -> loaded[0]++);
        for (int i = 0; i < 300 && loaded[0] < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, loaded[0]);
    }

    @Test
    public void currentUserAndUsersById() throws Exception {
        PlayServicesStandIn.account = "me@gmail.com";
        // Each player here has one image URL, passed in a different position, and getAvatarUrl
        // returns that URL for the size asked.
        PlayServicesStandIn.addPlayer("p2", "Second", null, "https://lh3.googleusercontent.com/p2_l");
        MCSocialCpp.getCurrentUser(7);
        MCSUser me = (MCSUser) await("onCurrentUserSuccess").arg(1);
        assertEquals("me", me.userId());
        assertEquals("Me", me.fullName());
        assertEquals("https://lh3.googleusercontent.com/me_s", me.getAvatarUrl(50, 50));

        MCSocialCpp.getUser(7, "p2");
        MCSUser second = (MCSUser) await("onUserSuccess").arg(1);
        assertEquals("Second", second.fullName());
        assertEquals("https://lh3.googleusercontent.com/p2_l", second.getAvatarUrl(200, 200));
        // An unknown player id gives MCSNotFoundException.
        MCSocialCpp.getUser(7, "nobody");
        assertTrue(await("onUserError").arg(1) instanceof MCSNotFoundException);
    }

    @Test
    public void achievements() throws Exception {
        PlayServicesStandIn.account = "me@gmail.com";
        PlayServicesStandIn.addAchievement("a1", "First", "d", Achievement.TYPE_STANDARD, Achievement.STATE_HIDDEN, 0, 0);
        // An incremental achievement at 2 of 8 steps reports 2 / 8 = 0.25 completion; the hidden
        // standard one reports 0.
        PlayServicesStandIn.addAchievement("a2", "Steps", "d", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 2, 8);
        MCSocialCpp.gamesGetAchievementList(true);
        @SuppressWarnings("unchecked")
        List<MCSAchievement> list = (List<MCSAchievement>) await("onGamesAchievementListSuccess").arg(0);
        assertEquals(2, list.size());
        assertEquals(MCSAchievement.STATE_HIDDEN, list.get(0).state());
        assertEquals(0.0, list.get(0).completionPercent(), 0);
        assertEquals(2, list.get(1).currentSteps());
        assertEquals(0.25, list.get(1).completionPercent(), 0);

        MCSocialCpp.gamesShowAchievements();
        shadowOf(Looper.getMainLooper()).idle();
        started("com.google.android.gms.games.SHOW_ACHIEVEMENTS");

        // Four valid actions on known achievements succeed in the order issued and leave a2 at 7
        // steps. An unknown id reports an error carrying that id, and action code 9 only logs
        // "Unknown achievement action: 9".
        MCSocialCpp.gamesAchievementAction(2, "a1", 0);
        MCSocialCpp.gamesAchievementAction(1, "a1", 0);
        MCSocialCpp.gamesAchievementAction(3, "a2", 3);
        MCSocialCpp.gamesAchievementAction(4, "a2", 7);
        MCSocialCpp.gamesAchievementAction(1, "unknown", 0);
        MCSocialCpp.gamesAchievementAction(9, "a1", 0);
        await("onGamesAchievementActionError");
        // Idles after the error arrives so any remaining success callbacks are delivered before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<NativeCalls.Call> done = NativeCalls.named("onGamesAchievementActionSuccess");
        assertEquals("[onGamesAchievementActionSuccess[2, a1], onGamesAchievementActionSuccess[1, a1], "
                + "onGamesAchievementActionSuccess[3, a2], onGamesAchievementActionSuccess[4, a2]]", done.toString());
        assertEquals(7, PlayServicesStandIn.achievements.get("a2").getCurrentSteps());
        assertEquals("unknown", NativeCalls.last("onGamesAchievementActionError").arg(1));
        assertTrue(ShadowLog.getLogsForTag("MCSocialCpp.log").stream()
                .anyMatch(l -> l.msg.equals("Unknown achievement action: 9")));
    }

    @Test
    public void leaderboards() throws Exception {
        PlayServicesStandIn.account = "me@gmail.com";
        long now = System.currentTimeMillis();
        Leaderboard lb = PlayServicesStandIn.addLeaderboard("lb", "Best", Leaderboard.SCORE_ORDER_LARGER_IS_BETTER);
        for (int i = 1; i <= 5; i++) {
            // Scores 100 to 500 for players p1 to p5, each one second old.
            lb.addScore("p" + i, i * 100, now - 1000);
        }
        PlayServicesStandIn.addLeaderboard("empty", "Empty", Leaderboard.SCORE_ORDER_LARGER_IS_BETTER);

        MCSocialCpp.gamesShowLeaderboard("lb");
        // Both requests are issued before idling. The empty id's all-leaderboards screen is
        // started ahead of the single-board screen, which carries its id in leaderboardId.
        MCSocialCpp.gamesShowLeaderboard("");
        shadowOf(Looper.getMainLooper()).idle();
        started("com.google.android.gms.games.SHOW_LEADERBOARDS");
        assertEquals("lb", started("com.google.android.gms.games.SHOW_LEADERBOARD").getStringExtra("leaderboardId"));

        MCSocialCpp.gamesGetLeaderboardList(false);
        @SuppressWarnings("unchecked")
        List<MCSLeaderboard> boards = (List<MCSLeaderboard>) await("onGamesLeaderboardListSuccess").arg(0);
        assertEquals("Best", boards.get(0).name());

        // 350 falls between 400 and 300, so the player ranks 3rd behind 500 and 400.
        MCSocialCpp.gamesSubmitScore("lb", 350);
        assertEquals("[lb, 350]", await("onGamesSubmitScoreSuccess").args.toString());
        MCSocialCpp.gamesGetCurrentPlayerScore("lb", 2, 0);
        MCSLeaderboardScore mine = (MCSLeaderboardScore) await("onGamesCurrentPlayerScoreSuccess").arg(0);
        assertEquals(3, mine.rank());
        assertEquals(350, mine.rawScore());

        // The first list starts at 500, and its fourth argument is the key that gamesGetMoreScores
        // takes for the next page.
        MCSocialCpp.gamesGetScores("lb", 1, 2, 0, 2, false);
        NativeCalls.Call top = await("onGamesScoreListSuccess");
        assertEquals(1, top.arg(1));
        assertEquals(500L, scores(top).get(0).rawScore());
        NativeCalls.clear();
        // A key that does not match produces no success, so exactly one list arrives, for the real
        // key, holding the next two scores: 350 and 300.
        MCSocialCpp.gamesGetMoreScores("wrong", 2, 0);
        MCSocialCpp.gamesGetMoreScores((String) top.arg(3), 2, 0);
        NativeCalls.Call more = await("onGamesScoreListSuccess");
        assertEquals(1, NativeCalls.named("onGamesScoreListSuccess").size());
        assertEquals("[350, 300]", raw(scores(more)));

        NativeCalls.clear();
        // This request returns three scores centred on the player's 350: 400, 350 and 300.
        MCSocialCpp.gamesGetScores("lb", 2, 2, 0, 3, false);
        assertEquals("[400, 350, 300]", raw(scores(await("onGamesScoreListSuccess"))));

        // A board without scores still succeeds, with rank and raw score both -1.
        MCSocialCpp.gamesGetCurrentPlayerScore("empty", 2, 0);
        MCSLeaderboardScore none = (MCSLeaderboardScore) await("onGamesCurrentPlayerScoreSuccess").arg(0);
        assertEquals("empty", none.leaderboardId());
        assertEquals(-1, none.rank());
        assertEquals(-1, none.rawScore());
    }

    @SuppressWarnings("unchecked")
    private static List<MCSLeaderboardScore> scores(NativeCalls.Call call) {
        return (List<MCSLeaderboardScore>) call.arg(2);
    }

    /**
     * Formats raw scores as "[a, b]"; the first append opens the bracket because the builder is
     * still empty.
     */
    private static String raw(List<MCSLeaderboardScore> scores) {
        StringBuilder s = new StringBuilder();
        for (MCSLeaderboardScore score : scores) {
            s.append(s.length() == 0 ? "[" : ", ").append(score.rawScore());
        }
        return s.append("]").toString();
    }

    @Test
    public void notSignedInGivesNotLoggedInErrors() throws Exception {
        PlayServicesStandIn.addLeaderboard("lb", "Best", Leaderboard.SCORE_ORDER_LARGER_IS_BETTER);
        // No account is set, so each call fails with MCSNotLoggedInException as its last argument,
        // and the auth info callback receives null. Awaiting that callback gives the other calls
        // time to report.
        MCSocialCpp.getCurrentUser(7);
        MCSocialCpp.getUser(7, "me");
        MCSocialCpp.gamesGetAchievementList(false);
        MCSocialCpp.gamesAchievementAction(1, "a1", 0);
        MCSocialCpp.gamesGetLeaderboardList(false);
        MCSocialCpp.gamesSubmitScore("lb", 1);
        MCSocialCpp.gamesGetCurrentPlayerScore("lb", 2, 0);
        MCSocialCpp.gamesGetScores("lb", 1, 2, 0, 5, false);
        MCSocialCpp.getGamesAuthInfoAsync();
        await("onGetAuthInfoCallback");
        for (String error : new String[] {"onCurrentUserError", "onUserError", "onGamesAchievementListError",
                "onGamesAchievementActionError", "onGamesLeaderboardListError", "onGamesSubmitScoreError",
                "onGamesCurrentPlayerScoreError", "onGamesScoreListError"}) {
            List<Object> args = NativeCalls.last(error).args;
            assertTrue(error, args.get(args.size() - 1) instanceof MCSNotLoggedInException);
        }
        assertNull(NativeCalls.last("onGetAuthInfoCallback").arg(0));
    }

    @Test
    public void callsBeforeTheGameActivityIsAttachedOnlyLog() throws Exception {
        // With the activity destroyed first, the five calls only log "Game activity is not
        // attached" and nothing reaches the engine.
        controller.pause().stop().destroy();
        controller = null;
        PlayServicesStandIn.account = "me@gmail.com";
        ShadowLog.clear();
        MCSocialCpp.gamesLogin(7, true);
        MCSocialCpp.checkIsGoogleGamesLoggedIn();
        MCSocialCpp.getGamesAuthInfoAsync();
        MCSocialCpp.getCurrentUser(7);
        MCSocialCpp.getUser(7, "me");
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", NativeCalls.all().toString());
        assertEquals(5, ShadowLog.getLogsForTag("MCSocial").stream()
                .filter(l -> l.msg.startsWith("Game activity is not attached")).count());
    }

    @Test
    public void achievementAndLeaderboardCallsBeforeTheFirstAttachReportErrors() throws Exception {
        controller.pause().stop().destroy();
        controller = null;
        for (String name : new String[] {"mAchievements", "mLeaderboards"}) { // none made yet, as before the first attach
            // The fields are cleared by reflection. With them unset, both calls must still send
            // their error callbacks.
            Field field = MCSGoogleGames.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(MCSGoogleGames.instance(), null);
        }
        MCSocialCpp.gamesAchievementAction(1, "a1", 0);
        MCSocialCpp.gamesGetScores("lb", 1, 2, 0, 5, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(NativeCalls.last("onGamesAchievementActionError"));
        assertNotNull(NativeCalls.last("onGamesScoreListError"));
    }

    @Test
    public void googleGamesImageThroughImageManager() throws Exception {
        // A 3×2 PNG is served, and the returned Base64 data must decode to a bitmap 3 pixels wide,
        // after the social id and URL.
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        WebServer.start("lh3.googleusercontent.com");
        WebServer.answer("lh3.googleusercontent.com", "/me_s", 200, png.toByteArray());
        MCSocialImageLoader.downloadImage(7, "https://lh3.googleusercontent.com/me_s");
        NativeCalls.Call image = await("onImageDownloaded");
        assertEquals("[7, https://lh3.googleusercontent.com/me_s]", image.args.subList(0, 2).toString());
        byte[] bytes = Base64.decode((String) image.arg(2), Base64.DEFAULT);
        Bitmap got = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(got);
        assertEquals(3, got.getWidth());
    }
}

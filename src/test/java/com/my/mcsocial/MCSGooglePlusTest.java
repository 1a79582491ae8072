/*
 * Tests MCSGooglePlus through its public methods on a JuggernautWars activity built fresh for each
 * test, with PlayServicesStandIn's static fields setting the signed-in account, the people, the
 * token and any connection error. Each test calls a method with a Rec, then either answers the
 * activity that the method started (started() then receiveResult) or lets the main looper run, and
 * reads what the callback got through Rec.await(). PlayServicesStandIn is reset before the
 * activity is built, while plus comes from MCSGooglePlus.instance(), so its state can outlive a
 * test. A Google API host on WebServer serves the REST calls made with the token.
 */
package com.my.mcsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.PlayServicesStandIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;
import com.my.juggernautwars.JuggernautWars;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.WebServer;

/** Google+ through MCSGooglePlus's public methods. */
@RunWith(RobolectricTestRunner.class)
public class MCSGooglePlusTest {
    /**
     * Built and set up before each test and torn down after it; game is its shadow, used to read
     * the activities the code starts and to feed their results back.
     */
    private ActivityController<JuggernautWars> controller;
    private ShadowActivity game;
    private MCSGooglePlus plus;

    /** Records what one call gave its callback. */
    static class Rec implements MCSocial.LoginCallback, MCSocial.UserCallback, MCSocial.UserListCallback,
            MCSocial.PostOnWallCallback, MCSocial.InviteCallback, MCSGooglePlus.IsLoggedInCallback,
            MCSGooglePlus.GetAuthInfoCallback, MCSGooglePlus.IdentificationTokenCallback {
        /**
         * Volatile because callbacks may run on another thread while await polls on the test
         * thread; set writes got before done, so once done is seen the matching got is visible.
         */
        volatile boolean done;
        volatile Object got;

        /**
         * Single sink for every callback; a second call overwrites got, so await returns the last
         * answer.
         */
        void set(Object result) {
            got = result;
            done = true;
        }

        /**
         * Polls at most 300 times, running queued main-looper tasks and sleeping 10 ms each, about
         * 3 s plus task time, then fails with "no answer"; the value may be a result, a boxed
         * Boolean, a String, null or an MCSocialException.
         */
        Object await() throws InterruptedException {
            for (int i = 0; i < 300 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return got;
        }

        /**
         * Overloads are chosen by parameter type; this one stores the network itself, so login
         * success is checked with assertSame against plus.
         */
        public void onSuccess(MCSocial network) { set(network); }
        public void onSuccess(MCSocial network, MCSUser user) { set(user); }
        public void onSuccess(MCSocial network, List<MCSUser> users) { set(users); }
        public void onSuccess(MCSocial network, MCSPost post) { set(post); }
        public void onSuccess(MCSocial network, MCSInvite invite) { set(invite); }
        /**
         * The boolean is boxed, which is why tests compare it with assertEquals(true or false,
         * ...).
         */
        public void onResult(boolean loggedIn) { set(loggedIn); }
        public void onResult(MCSAuthInfo authInfo) { set(authInfo); }
        public void onResult(String token) { set(token); }
        public void onError(MCSocial network, MCSocialException error) { set(error); }
    }

    @Before
    public void startGame() {
        // Reset before building the activity so setup sees clean values for account, token and
        // errors.
        PlayServicesStandIn.reset();
        controller = Robolectric.buildActivity(JuggernautWars.class).setup();
        game = shadowOf(controller.get());
        plus = MCSGooglePlus.instance();
    }

    @After
    public void stopGame() {
        // Runs the lifecycle down to destroy so the next test's activity starts from scratch.
        controller.pause().stop().destroy();
    }

    /**
     * Idles the looper first so a start posted to the main thread has happened, then takes the
     * next activity started for a result and checks its action before returning it for
     * receiveResult.
     */
    private Intent started(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = game.getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void logoutWhileLoggedOutThenLoginWithTheDevicesOneAccount() throws Exception {
        plus.logout();
        shadowOf(Looper.getMainLooper()).idle();
        plus.logout(); // the client an earlier test connected is gone now: logged out already
        shadowOf(Looper.getMainLooper()).idle();
        // With one Google account on the device, the sign-in intent already names it in
        // authAccount, as asserted below.
        shadowOf(AccountManager.get(MCSocial.getAppContext())).addAccount(new Account("me@gmail.com", "com.google"));
        Rec cancelled = new Rec();
        plus.login(cancelled);
        Intent signIn = started("com.google.android.gms.SIGN_IN");
        assertEquals("me@gmail.com", signIn.getStringExtra("authAccount"));
        // A cancelled sign-in result reaches the callback as MCSUserCancelException, not as
        // success.
        game.receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.await() instanceof MCSUserCancelException);

        Rec login = new Rec();
        plus.login(login);
        signIn = started("com.google.android.gms.SIGN_IN");
        // The account is set before the OK result so the connection made after it finds a
        // signed-in user.
        PlayServicesStandIn.account = "me@gmail.com";
        game.receiveResult(signIn, Activity.RESULT_OK, null);
        assertSame(plus, login.await());
        Rec loggedIn = new Rec();
        plus.isLoggedInAsync(loggedIn);
        assertEquals(true, loggedIn.await());
    }

    @Test
    public void currentUserUsersAndOneUser() throws Exception {
        PlayServicesStandIn.account = "me@gmail.com";
        PlayServicesStandIn.personId = "me";
        // addPerson returns the person it stored, so the fields set afterwards are what
        // getCurrentUser reads.
        Person me = PlayServicesStandIn.addPerson(new Person("me", "Ann Lee"));
        me.nickname = "annie";
        me.name = new Person.Name("Ann", "Lee", "M");
        me.gender = Person.Gender.FEMALE;
        me.birthday = "1990-04-05";
        me.placesLived = Arrays.asList(new Person.PlacesLived("Kazan", false), new Person.PlacesLived("Moscow", true));
        me.image = new Person.Image("https://lh3.googleusercontent.com/me/photo.jpg?sz=50");
        PlayServicesStandIn.addPerson(new Person("p2", "Bob"));

        Rec current = new Rec();
        plus.getCurrentUser(current);
        MCSUser user = (MCSUser) current.await();
        // Expected values: nick from nickname, names from Name, FEMALE as "female", and location
        // from the place marked primary (Moscow), not the first one listed.
        assertEquals("me annie Ann Lee Ann Lee M female Moscow", String.join(" ", user.userId(), user.nick(),
                user.fullName(), user.firstName(), user.lastName(), user.middleName(), user.gender(), user.location()));
        // The birthday string becomes numbers without leading zeros: "04" gives 4 and "05" gives
        // 5.
        assertEquals("1990-4-5", user.birthDate().year() + "-" + user.birthDate().month() + "-" + user.birthDate().day());
        // The size parameter in the photo URL is replaced by the requested size: sz=50 becomes
        // sz=120.
        assertEquals("https://lh3.googleusercontent.com/me/photo.jpg?sz=120", user.getAvatarUrl(120, 120));

        Rec users = new Rec();
        // Of three ids, only "p2" and "me" exist, so the list holds two users; an unknown id is
        // dropped here, while getUser on it gives MCSNotFoundException.
        plus.getUsers(Arrays.asList("p2", "nobody", "me"), users);
        assertEquals(2, ((List<?>) users.await()).size());
        Rec one = new Rec();
        plus.getUser("p2", one);
        assertEquals("Bob", ((MCSUser) one.await()).fullName());
        Rec unknown = new Rec();
        plus.getUser("nobody", unknown);
        assertTrue(unknown.await() instanceof MCSNotFoundException);
    }

    @Test
    public void friendsIdsFromPeopleVisible() throws Exception {
        PlayServicesStandIn.account = "me@gmail.com";
        PlayServicesStandIn.token = "plus-token";
        // The visible-people call is answered with two items whose ids are the friends' ids.
        WebServer.start("www.googleapis.com");
        WebServer.answer("www.googleapis.com", "/plus/v1/people/me/people/visible", 200,
                "{\"items\":[{\"id\":\"f1\"},{\"id\":\"f2\"}]}");
        final Rec ids = new Rec();
        plus.getFriendsIds(new MCSocial.UserIdsCallback() {
            public void onSuccess(MCSocial network, List<String> userIds) { ids.set(userIds); }
            public void onError(MCSocial network, MCSocialException error) { ids.set(error); }
        });
        assertEquals(Arrays.asList("f1", "f2"), ids.await());
        // The token reaches the REST call as the access_token query parameter.
        assertTrue(WebServer.requests().get(0).query.contains("access_token=plus-token"));
    }

    @Test
    public void shareDialogAndInviteResults() throws Exception {
        PlayServicesStandIn.account = "me@gmail.com";
        MCSPost post = new MCSPost();
        post.message = "Join me";
        post.link = "https://game.example/";
        Rec shared = new Rec();
        plus.postOnWallDialog(post, shared);
        // The share dialog is an ACTION_SEND intent carrying the post's message as EXTRA_TEXT.
        Intent share = started(Intent.ACTION_SEND);
        assertEquals("Join me", share.getStringExtra(Intent.EXTRA_TEXT));
        game.receiveResult(share, Activity.RESULT_OK, null);
        // The returned post reports socialId 6, the same network id that getAuthInfo gives below.
        assertEquals(6, ((MCSPost) shared.await()).socialId());
        Rec notShared = new Rec();
        plus.postOnWallDialog(post, notShared);
        game.receiveResult(started(Intent.ACTION_SEND), Activity.RESULT_CANCELED, null);
        assertTrue(notShared.await() instanceof MCSUserCancelException);

        MCSInvite invite = new MCSInvite();
        invite.data = "https://game.example/invite";
        invite.setUserIdsToInvite(Arrays.asList("f1", "f2"));
        Rec invited = new Rec();
        plus.sendInvite(invite, invited);
        Intent inviteBox = started(Intent.ACTION_SEND);
        // Invite recipients travel as a string array list extra in the invite's order.
        assertEquals("[f1, f2]", inviteBox.getStringArrayListExtra("com.google.android.apps.plus.RECIPIENT_IDS").toString());
        game.receiveResult(inviteBox, Activity.RESULT_OK, null);
        // An OK result gives back an invite whose invited ids match the ones requested.
        assertEquals(Arrays.asList("f1", "f2"), ((MCSInvite) invited.await()).invitedUserIds());
        Rec notInvited = new Rec();
        plus.sendInvite(invite, notInvited);
        game.receiveResult(started(Intent.ACTION_SEND), Activity.RESULT_CANCELED, null);
        assertTrue(notInvited.await() instanceof MCSUserCancelException);
    }

    @Test
    public void loggedInCheckAuthInfoAndIdentificationToken() throws Exception {
        // With no account set, isLoggedInAsync answers false and getAuthInfoAsync answers null
        // rather than an error.
        Rec notLoggedIn = new Rec();
        plus.isLoggedInAsync(notLoggedIn);
        assertEquals(false, notLoggedIn.await());
        Rec noAuth = new Rec();
        plus.getAuthInfoAsync(noAuth);
        assertNull(noAuth.await());

        PlayServicesStandIn.account = "me@gmail.com";
        PlayServicesStandIn.token = "plus-token";
        Rec auth = new Rec();
        plus.getAuthInfoAsync(auth);
        MCSAuthInfo info = (MCSAuthInfo) auth.await();
        assertEquals(6, info.socialId());
        assertEquals("plus-token", info.accessToken());
        Rec token = new Rec();
        // The identification token here is the token set on PlayServicesStandIn.
        plus.getIdentificationToken("me@gmail.com", "client-1", token);
        assertEquals("plus-token", token.await());
    }

    @Test
    public void numericAppIdEnablesGoogle() throws Exception {
        // Puts the app id in the package meta-data as an int, not a string.
        shadowOf(MCSocial.getAppContext().getPackageManager()).getInternalMutablePackageInfo(
                MCSocial.getAppContext().getPackageName()).applicationInfo.metaData.putInt("com.google.android.gms.games.APP_ID", 123456);
        // mAppId is static (read and written on null) and cleared so isEnabled reads the meta-data
        // again; the int comes back stored as the string "123456".
        Field appId = MCSGooglePlus.class.getDeclaredField("mAppId");
        appId.setAccessible(true);
        appId.set(null, null);
        assertTrue(MCSGooglePlus.isEnabled());
        assertEquals("123456", appId.get(null));
    }

    @Test
    public void tryResolveServiceProblemForServiceProblemsOnly() throws Exception {
        // A version-update error is a service problem: tryResolveServiceProblem returns true and
        // opens a market details page for the Play services package.
        PlayServicesStandIn.connectionError = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        Rec update = new Rec();
        plus.login(update);
        assertTrue(MCSGooglePlus.tryResolveServiceProblem((MCSGoogleConnectionException) update.await()));
        assertEquals("market://details?id=com.google.android.gms", game.getNextStartedActivity().getDataString());

        // SIGN_IN_REQUIRED is not treated as a service problem: the call returns false and starts
        // no activity.
        PlayServicesStandIn.connectionError = ConnectionResult.SIGN_IN_REQUIRED;
        Rec signIn = new Rec();
        plus.login(signIn);
        assertFalse(MCSGooglePlus.tryResolveServiceProblem((MCSGoogleConnectionException) signIn.await()));
        assertNull(game.getNextStartedActivity());
    }
}

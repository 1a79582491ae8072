/*
 * Connects the game to Google Play Games through one GoogleApiClient owned by a request queue, and
 * maps the MCSocial interface onto it. An activity must be attached first. attachGameActivity
 * builds the client for that activity and gives it to the queue. Most entry points log an error
 * and return without calling their callback if no activity is attached. Each Games request is an
 * operation object added to mQueue: its execute method receives the client, and onError or
 * onConnectionFailed turn failures into callback errors. Sign-in resolution and auth recovery
 * launch system UI with RESOLUTION_REQUEST, then wait for the matching activity result through a
 * listener registered with MCSLifecycle.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.stats.Stats;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MCSGoogleGames extends MCSocial {
    /**
     * Request code used both for the sign-in resolution in login and for the auth recovery in
     * getAuthInfoAsync. Each registered listener acts only on results carrying this code.
     */
    private static final int RESOLUTION_REQUEST = 12354;
    /**
     * Lazily created singleton, set only by instance().
     */
    private static MCSGoogleGames mInstance;
    private Activity mGameActivity; // TODO It is possible memory leak
    private MCSUiThreadHelper mUiThread;

    private MCSGoogleGamesAchievements mAchievements;
    private MCSGoogleGamesLeaderboards mLeaderboards;

    private MCSGoogleQueue mQueue;
    /**
     * Set by logout on the calling thread and cleared from the sign-out result callback or the
     * operation's failure paths. isLoggedInAsync reads it to answer false at once while a sign-out
     * is pending. It is volatile so those writes are seen across threads.
     */
    private volatile boolean mLoggingOut;
    private boolean mConnected = false;

    /**
     * Only instance() calls this. The queue starts without a client until attachGameActivity
     * passes it a builder.
     */
    private MCSGoogleGames() {
        mUiThread = new MCSUiThreadHelper(getAppContext(), this);
        mQueue = new MCSGoogleQueue();
    }

    /**
     * Returns null while MCSGooglePlus.isEnabled() is false and nothing has been created yet. Once
     * created, the instance is kept even if that flag changes later. Synchronized so two first
     * calls cannot create two instances.
     */
    public static synchronized MCSGoogleGames instance() {
        if (mInstance == null && MCSGooglePlus.isEnabled()) {
            mInstance = new MCSGoogleGames();
        }

        return mInstance;
    }

    /**
     * Each call passes a fresh builder for the default account to the queue, with the given
     * activity as the client's context.
     */
    public void attachGameActivity(Activity activity) {
        mGameActivity = activity;
        mQueue.init(createApiClientBuilder(mGameActivity, null));
    }

    /**
     * Stops the queue and disconnects its client before dropping the activity. After that, every
     * entry point that checks attachment returns early.
     */
    public void detachGameActivity() {
        mQueue.stop();
        mQueue.disconnectApiClient();

        mGameActivity = null;
    }

    /**
     * Creates the wrapper on first use with an activity attached, sharing mQueue. Without an
     * activity it logs an error and returns whatever was created earlier, which is null on first
     * use.
     */
    public MCSGoogleGamesAchievements achievements() {
        if (checkGameActivityAttached() && mAchievements == null) {
            mAchievements = new MCSGoogleGamesAchievements(mQueue);
        }
        return mAchievements;
    }

    /**
     * Follows the same rules as achievements(): lazy creation on the shared queue, or null if it
     * was never created while an activity was attached.
     */
    public MCSGoogleGamesLeaderboards leaderboards() {
        if (checkGameActivityAttached() && mLeaderboards == null) {
            mLeaderboards = new MCSGoogleGamesLeaderboards(mQueue);
        }
        return mLeaderboards;
    }

    @Override
    public MCSAuthInfo getAuthInfo() {
        return null;
    }

    @Override
    public int socialId() {
        return GOOGLE_GAMES;
    }

    @Override
    public void login(LoginCallback callback) {
        login(null, callback);
    }

    /**
     * Explicit-account login that always allows the sign-in UI to be shown.
     */
    public void login(String login, final LoginCallback callback) {
        login(login, true, callback);
    }

    /**
     * A non-empty login first logs a warning and re-initialises the queue with a builder bound to
     * that account. Null or empty keeps the current client. The sign-in itself happens in the
     * queued operation. A connected client, or one the queue is asked to connect, reports success
     * right away. A connection failure may show the resolution UI.
     */
    public void login(String login, final boolean promptLogin, final LoginCallback callback) {
        if (!checkGameActivityAttached()) {
            return;
        }

        if (login != null && login.length() > 0) {
            MCSLog.w("Avoid to login in Google Games with an explicit account. Use login(callback) method.");
            mQueue.init(createApiClientBuilder(mGameActivity, login));
        }

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {

            @Override
            public void execute(GoogleApiClient apiClient) {
                MCSLog.w("MCSGoogleGames:login execute");

                // When the handed client is not connected, this asks the queue to connect it, then
                // reports success and tracks the login straight away.
                if (!apiClient.isConnected()) {
                    mQueue.connectApiClient();
                }

                callback.onSuccess(MCSGoogleGames.this);

                MCSocialTracker.instance().trackLogin(MCSGoogleGames.this);
            }

            @Override
            public void onError(MCSocialException exc) {
                MCSLog.w("MCSGoogleGames:login onError");

                callback.onError(MCSGoogleGames.this, exc);
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                MCSLog.w("MCSGoogleGames:login onConnectionFailed");

                // The sign-in UI is shown only when the failure has a resolution and prompting is
                // allowed. For example, promptLogin false with a resolvable failure goes to the
                // else branch and reports MCSGoogleConnectionException.
                if (result.hasResolution() && promptLogin) {
                    // show sign in UI
                    MCSLifecycle.ActivityResultListener listener = null;
                    // The listener is registered before the resolution UI starts so its result
                    // cannot be missed. It is assigned inside the call so the catch block can
                    // unregister it if launching throws SendIntentException.
                    try {
                        MCSLifecycle.registerResultListener(listener = new MCSLifecycle.ActivityResultListener() {
                            @Override
                            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                                // Results with other request codes are ignored and keep the
                                // listener registered. The listener removes itself on the first
                                // matching result.
                                if (requestCode == RESOLUTION_REQUEST) {
                                    MCSLifecycle.unregisterResultListener(this);

                                    // Only RESULT_OK counts as signed in: the queue reconnects and
                                    // success is reported. Any other result code, such as
                                    // back-press cancellation, becomes MCSUserCancelException.
                                    if (resultCode == Activity.RESULT_OK) {
                                        mQueue.connectApiClient();

                                        callback.onSuccess(MCSGoogleGames.this);
                                        mConnected = true;

                                        MCSocialTracker.instance().trackLogin(MCSGoogleGames.this);
                                    } else {
                                        callback.onError(MCSGoogleGames.this, new MCSUserCancelException());
                                    }
                                }
                            }
                        });

                        result.startResolutionForResult(mGameActivity, RESOLUTION_REQUEST);
                    } catch (IntentSender.SendIntentException e) {
                        MCSLifecycle.unregisterResultListener(listener);
                        callback.onError(MCSGoogleGames.this, new MCSocialException(e));
                    }
                } else {
                    callback.onError(MCSGoogleGames.this, new MCSGoogleConnectionException(result));
                }
            }
        });
    }

    @Override
    public void logout() {
        // Set before queueing, so isLoggedInAsync calls made while the sign-out waits in the queue
        // answer false without queueing anything.
        mLoggingOut = true;

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(final GoogleApiClient apiClient) {
                // The queue is stopped before signing out.
                mQueue.stop();

                // Sign-out completes asynchronously. The client is disconnected in the result
                // callback whatever the status, and only then is the flag cleared.
                Games.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            MCSLog.i("Successfully logout from Google Play Games");
                        } else {
                            MCSLog.error("Fail to logout from Google Play Games");
                        }

                        apiClient.disconnect();

                        mLoggingOut = false;
                    }
                });
            }

            @Override
            public void onError(MCSocialException exc) {
                MCSLog.error("Fail to logout from Google Play Games", exc);
                mLoggingOut = false;
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                // A client that cannot connect is taken as already signed out, so this is logged
                // as information rather than an error.
                MCSLog.i("Already logged out from Google Play Games");
                mLoggingOut = false;
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public void getCurrentUser(final UserCallback callback) {
        if (!checkGameActivityAttached()) {
            return;
        }

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient apiClient) {

                // Read directly from the connected client with no pending result. Null is reported
                // as an MCSocialException with code -1.
                Player curPlayer = Games.Players.getCurrentPlayer(apiClient);
                if (curPlayer != null) {
                    MCSUser user = MCSGoogleGamesUser.fromPlayer(curPlayer);
                    callback.onSuccess(MCSGoogleGames.this, user);

                    MCSocialTracker.instance().sendUserInfo(MCSGoogleGames.this, user);
                } else {
                    callback.onError(MCSGoogleGames.this,
                            new MCSocialException(-1, "Не удалось получить текущего пользователя"));
                }
            }

            @Override
            public void onError(MCSocialException exc) {
                callback.onError(MCSGoogleGames.this, exc);
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                // The two sign-in related codes map to MCSNotLoggedInException, and no sign-in UI
                // is shown here. Every other code is wrapped in MCSGoogleConnectionException.
                if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                    callback.onError(MCSGoogleGames.this, new MCSNotLoggedInException());
                } else {
                    callback.onError(MCSGoogleGames.this, new MCSGoogleConnectionException(result));
                }
            }
        });
    }

    @Override
    public void getFriendsIds(UserIdsCallback callback) {
        MCSLog.w("MCSGoogleGames.getFriendsIds does nothing!");
    }

    @Override
    public void getUser(final String id, final UserCallback callback) {
        if (!checkGameActivityAttached()) {
            return;
        }

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(final GoogleApiClient apiClient) {
                // The lookup is asynchronous, so success or failure is reported from the result
                // callback, not from execute.
                Games.Players.loadPlayer(apiClient, id).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
                    @Override
                    public void onResult(Players.LoadPlayersResult loadPlayersResult) {
                        // error stays true unless the buffer holds exactly one non-null player.
                        // For example, a buffer with a count of zero, or a null buffer, ends in
                        // MCSNotFoundException("user", id).
                        boolean error = true;
                        PlayerBuffer buf = loadPlayersResult.getPlayers();
                        if (buf != null && buf.getCount() == 1) {
                            Player p = buf.get(0);
                            if (p != null) {
                                error = false;
                                callback.onSuccess(MCSGoogleGames.this, MCSGoogleGamesUser.fromPlayer(p));
                            }
                        }
                        // The buffer is closed after the player has been converted and success
                        // reported. It is also closed when the count is not one.
                        if (buf != null) {
                            buf.close();
                        }
                        if (error) {
                            callback.onError(MCSGoogleGames.this, new MCSNotFoundException("user", id));
                        }
                    }
                });
            }

            @Override
            public void onError(MCSocialException exc) {
                callback.onError(MCSGoogleGames.this, exc);
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                // Uses the same mapping as getCurrentUser: sign-in codes mean not logged in, and
                // anything else is a connection error.
                if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                    callback.onError(MCSGoogleGames.this, new MCSNotLoggedInException());
                } else {
                    callback.onError(MCSGoogleGames.this, new MCSGoogleConnectionException(result));
                }
            }

        });

    }

    @Override
    public void getUsers(List<String> ids, UserListCallback callback) {
        MCSLog.w("MCSGoogleGames.getUsers does nothing!");
    }

    @Override
    public void postOnWall(MCSPost post, PostOnWallCallback callback) {
        MCSLog.w("MCSGoogleGames.postOnWall does nothing!");
    }

    @Override
    public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
        MCSLog.w("MCSGoogleGames.postOnWallDialog does nothing!");
    }

    @Override
    public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {
        MCSLog.w("MCSGoogleGames.postOnUserWall does nothing!");
    }

    @Override
    public void joinGroup(String groupId, MCSOperationCallback callback) {
    }

    @Override
    public void leaveGroup(String groupId, MCSOperationCallback callback) {
    }

    @Override
    public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {
    }

    @Override
    public void sendInvite(MCSInvite invite, InviteCallback callback) {
        MCSLog.w("MCSGoogleGames.sendInvite does nothing!");
    }

    @Override
    public void sendGameRequest(MCSInvite invite, InviteCallback callback) {
        MCSLog.w("MCSGoogleGames.sendGameRequest does nothing!");
    }


    @Override
    public void sendGift(MCSGift gift, GiftCallback callback) {
        MCSLog.w("MCSGoogleGames.sendGift does nothing!");
    }

    @Override
    public void checkGifts(GiftCheckCallback callback) {
        MCSLog.w("MCSGoogleGames.checkGift does nothing!");
    }

    public void isLoggedInAsync(final MCSGooglePlus.IsLoggedInCallback callback) {
        if (!checkGameActivityAttached()) {
            return;
        }

        // While a sign-out is pending, the answer is false, given through the UI-thread helper
        // without touching the queue.
        if (mLoggingOut) {
            mUiThread.invokeCustom(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(false);
                }
            });
        } else {
            // NOTE: login state is checked by running a Games API call and
            // checking whether it completes without auth error
            mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
                @Override
                public void execute(GoogleApiClient apiClient) {
                    // Any Games call that needs an authenticated client would do. The second
                    // argument forces a reload, so a cached answer cannot hide an auth failure.
                    PendingResult<Stats.LoadPlayerStatsResult> res = Games.Stats.loadPlayerStats(apiClient, true);
                    // The wait is capped at three seconds. A timed-out result carries an
                    // unsuccessful status, so it is answered as false.
                    res.setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
                        @Override
                        public void onResult(@NonNull Stats.LoadPlayerStatsResult loadPlayerStatsResult) {
                            if (loadPlayerStatsResult.getStatus().isSuccess()) {
                                callback.onResult(true);
                            } else {
                                callback.onResult(false);
                            }
                        }
                    }, 3, TimeUnit.SECONDS);
                }

                // Any queue error or connection failure is read as not logged in.
                @Override
                public void onError(MCSocialException exc) {
                    callback.onResult(false);
                }

                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    callback.onResult(false);
                }
            });
        }
    }

    /**
     * Runs as a background operation because getToken blocks. Results go back through the
     * main-thread handler. On UserRecoverableAuthException the exception's intent is launched from
     * the game activity, and the token fetch is retried once when the matching result arrives.
     * onError and onConnectionFailed answer null directly.
     */
    public void getAuthInfoAsync(final MCSGooglePlus.GetAuthInfoCallback callback) {
        if (!checkGameActivityAttached()) {
            return;
        }

        mQueue.add(new MCSGoogleQueue.GoogleBackgroundOperation() {
            @Override
            public void execute(final GoogleApiClient apiClient, final Handler mainHandler) {
                try {
                    postAuthInfo(mainHandler, callback, fetchAuthInfo(apiClient));
                } catch (UserRecoverableAuthException e) {
                    // Registered before the recovery activity starts, so the result is not missed.
                    MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
                        @Override
                        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                            // The retry runs whatever the result code, so a user who cancels
                            // simply gets a second failure and a null answer. There is no further
                            // recovery after the retry.
                            if (requestCode == RESOLUTION_REQUEST) {
                                MCSLifecycle.unregisterResultListener(this);

                                // Receiving a result that follows a GoogleAuthException, try
                                // auth again (off the main thread, as getToken requires)
                                MCSThreadUtil.invokeInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            postAuthInfo(mainHandler, callback, fetchAuthInfo(apiClient));
                                        } catch (Exception e) {
                                            // Fail to authenticate with google
                                            Log.e("MCSGoogleGames", "MCSGoogleGames getAuthInfo after resolution", e);
                                            postAuthInfo(mainHandler, callback, null);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // start dialog to resolve error
                    mGameActivity.startActivityForResult(e.getIntent(), RESOLUTION_REQUEST);
                } catch (Exception e) {
                    // Any failure other than the recoverable one is answered with null, with no
                    // UI.
                    Log.e("MCSGoogleGames", "MCSGoogleGames getAuthInfo", e);
                    postAuthInfo(mainHandler, callback, null);
                }
            }

            @Override
            public void onError(MCSocialException exc) {
                Log.e("MCSGoogleGames", "MCSGoogleGames getAuthInfo onError", exc);
                callback.onResult(null);
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                Log.e("MCSGoogleGames", "MCSGoogleGames getAuthInfo onConnectionFailed");
                callback.onResult(null);
            }

        });
    }

    /** The Games token of the signed-in account; getToken must run off the main thread. */
    private MCSAuthInfo fetchAuthInfo(GoogleApiClient apiClient) throws Exception {
        // getToken throws UserRecoverableAuthException when the user must grant consent, which
        // getAuthInfoAsync catches separately from other failures.
        return new MCSAuthInfo(socialId(), GoogleAuthUtil.getToken(
                MCSocial.getAppContext(),
                Games.getCurrentAccountName(apiClient),
                "oauth2:https://www.googleapis.com/auth/games"), null, 0);
    }

    /** Answers the callback on the main thread. */
    private static void postAuthInfo(Handler mainHandler, final MCSGooglePlus.GetAuthInfoCallback callback, final MCSAuthInfo authInfo) {
        // Needed because the token is fetched on a background thread, while callers expect the
        // answer on the thread the handler belongs to.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(authInfo);
            }
        });
    }

    /**
     * Logs an error on every call made while detached, and returns whether an activity is
     * attached.
     */
    private boolean checkGameActivityAttached() {
        if (mGameActivity == null) {
            MCSLog.error("Game activity is not attached to MCSGoogleGames. Did you call attachGameActivity() method?");
        }

        return mGameActivity != null;
    }

    /**
     * Static and package-visible, so a builder can be made without an instance. A null context
     * falls back to the application context. The Games connecting popup is turned off. For
     * example, login "" or null selects the default account, while "name@example" pins the client
     * to that account name.
     */
    static GoogleApiClient.Builder createApiClientBuilder(Context context, String login) {
        if (context == null) {
            context = getAppContext();
        }

        Games.GamesOptions gamesOptions = Games.GamesOptions.builder().setShowConnectingPopup(false).build();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
                .addApi(Games.API, gamesOptions)
                .addScope(Games.SCOPE_GAMES);

        if (login != null && login.length() > 0) {
            builder.setAccountName(login);
        } else {
            builder.useDefaultAccount();
        }

        return builder;
    }
}

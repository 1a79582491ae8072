/*
 * Bridges native code to several social-network SDK singletons: each public static entry point
 * picks a backend, runs the request on the Android main thread, and reports the outcome through a
 * matching native callback. Requests go through invokeUiThreadIfNeeded, and results come back
 * through listener classes or anonymous callbacks that pass through
 * threadHelper.runOnNecessaryThread before the native method is called. The class keeps one piece
 * of shared state, mScoreListCursors. GetScoreListCallback stores each successful score page there
 * under a fresh UUID, and gamesGetMoreScores reads it back. A score list therefore has to be
 * fetched successfully before its cursor can be paged. Unknown social IDs map to a FakeSocial stub
 * whose asynchronous methods never answer.
 */
package com.my.mcsocial;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Suppresses unused-member warnings for the whole class, whose public static entry points have no
 * caller inside this class.
 */
@SuppressWarnings("unused")
public class MCSocialCpp {
    /**
     * Package-private so other classes in this package can log under the same tag; every Log call
     * here uses it.
     */
    final static String LOG_TAG = "MCSocialCpp.log";
    /**
     * Action codes accepted by gamesAchievementAction. AchievementCallback echoes the chosen code
     * back to native code, so each result can be matched to its request. Any other value only logs
     * a warning and triggers no callback.
     */
    private static final int ACHIEVEMENT_ACTION_UNLOCK = 1;
    private static final int ACHIEVEMENT_ACTION_REVEAL = 2;
    private static final int ACHIEVEMENT_ACTION_INCREMENT = 3;
    private static final int ACHIEVEMENT_ACTION_SET_STEPS = 4;

    /**
     * Score-list types used by gamesGetScores to choose between top and player-centred queries.
     * The type is also stored in ScoreListCursorInfo, so later pages report the same type as the
     * first page.
     */
    private static final int SCORE_LIST_TYPE_TOP = 1;
    private static final int SCORE_LIST_TYPE_PLAYER_CENTERED = 2;

    /**
     * Maps the UUID cursor strings handed to native code onto the score page and list type that
     * produced them. A Hashtable is used because entries are written from whatever thread
     * threadHelper runs on and read on the caller's thread in gamesGetMoreScores. Hashtable
     * rejects null keys, so a null cursor lookup throws.
     */
    private static final Map<String, ScoreListCursorInfo> mScoreListCursors =
            new Hashtable<String, ScoreListCursorInfo>();

    /**
     * By default each result runnable runs inline on whichever thread delivered the SDK result.
     * The field is public and non-final, so it can be replaced to move every native callback onto
     * another thread. Any replacement must run each runnable exactly once, or native code misses
     * the result.
     */
    public static MCSocialThreadHelper threadHelper = new MCSocialThreadHelper() {
        public void runOnNecessaryThread(Runnable runnable) { runnable.run(); }
    };

    /**
     * Performs the login on the main thread. SDK results go through LoginCallback, which reports
     * the backend's own socialId().
     */
    public static void login(final int socialId) {
        Log.i(LOG_TAG, "login(" + socialId + ")");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                try {
                    MCSocial social = getSocial(socialId);
                    social.login(new LoginCallback());
                } catch (final Throwable e) {
                    Log.i(LOG_TAG, "Failed to login to social " + socialId);
                    threadHelper.runOnNecessaryThread(new Runnable() {
                        @Override public void run() {
                            onLoginError(socialId, new MCSocialException(-1, e.toString()));
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread without a main-thread hop. An unknown ID resolves
     * to FakeSocial, which reports false.
     */
    public static boolean isLoggedIn(int socialId) {
        Log.i(LOG_TAG, "isLoggedIn(" + socialId + ")");
        MCSocial social = getSocial(socialId);
        return social != null && social.isLoggedIn();
    }

    /**
     * Blocks the caller for at most one second while the main thread runs logout. When called on
     * the main thread, the runnable runs inline, so the latch is already at zero and the wait
     * returns at once. If the main thread is busy for longer than a second, this returns before
     * logout has run. An interrupt ends the wait early without being rethrown.
     */
    public static void logout(final int socialId) {
        Log.i(LOG_TAG, "logout(" + socialId + ")");
        // Count of one matches the single countDown in the runnable. The countDown sits after
        // logout, so a logout that throws leaves the latch untouched and the caller waits the full
        // second.
        final CountDownLatch latch = new CountDownLatch(1);
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                getSocial(socialId).logout();
                latch.countDown();
            }
        });
        try {
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {}
    }

    /**
     * Synchronous, on the caller's thread. FakeSocial returns null, so an unknown ID yields null.
     */
    public static MCSAuthInfo getAuthInfo(int socialId) {
        Log.i(LOG_TAG, "getAuthInfo(" + socialId + ")");
        return getSocial(socialId).getAuthInfo();
    }

    /**
     * UserCallback(true) sends the result to the onCurrentUser* pair instead of the onUser* pair
     * used by getUser.
     */
    public static void getCurrentUser(final int socialId) {
        Log.i(LOG_TAG, "getCurrentUser(" + socialId+')');
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                getSocial(socialId).getCurrentUser(new UserCallback(true));
            }
        });
    }

    /**
     * The result reaches native code through UserIdsCallback as onFriendsIdsSuccess or
     * onFriendsIdsError.
     */
    public static void getFriendsIds(final int socialId) {
        Log.i(LOG_TAG, "getFriendsIds(" + socialId+')');
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                getSocial(socialId).getFriendsIds(new UserIdsCallback());
            }
        });
    }

    /**
     * ids.size() in the log runs on the caller's thread, so a null list throws here before
     * anything is posted. The list itself is passed to the backend by reference.
     */
    public static void getUsers(final int socialId, final List<String> ids) {
        Log.i(LOG_TAG, "getUsers(" + socialId+"). ids.size = "+ids.size());
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                getSocial(socialId).getUsers(ids, new UserListCallback());
            }
        });
    }

    /**
     * UserCallback(false) routes the result to onUserSuccess or onUserError, keeping it apart from
     * current-user lookups.
     */
    public static void getUser(final int socialId, final String id) {
        Log.i(LOG_TAG, String.format("getUser(%d, %s)", socialId, id));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                getSocial(socialId).getUser(id, new UserCallback(false));
            }
        });
    }

    /**
     * The anonymous callback captures socialId and groupid and passes both to the native methods.
     * This lets native code match each answer to its request even when several checks are in
     * flight.
     */
    public static void isGroupMember(final int socialId, final String groupid) {
        Log.i(LOG_TAG, String.format("isGroupMember(%d, %s)", socialId, groupid));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                getSocial(socialId).isGroupMember(groupid, new MCSocial.MCSGroupMemberCallback() {
                    @Override public void onSuccess(final boolean isMember) {
                        Log.i(LOG_TAG, String.format("isGroupMember(%d, %s) success - result", socialId, groupid));
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                Log.i(LOG_TAG, String.format("call onIsGroupMemberCallback %d ", socialId));
                                onIsGroupMemberCallback(socialId, groupid, isMember);
                            }
                        });
                    }
                    @Override public void onError(final MCSocialException ex) {
                        Log.i(LOG_TAG, String.format("isGroupMember(%d, %s) fail ", socialId, groupid));
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                Log.i(LOG_TAG, "call onIsGroupMemberError");
                                onIsGroupMemberError(socialId, groupid, ex);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Calls the backend's joinGroup. Both outcomes go to the onJointGroup* natives with the
     * requested group ID, sent through threadHelper.
     */
    public static void jointGroup(final int socialId, final String groupid) {
        Log.i(LOG_TAG, String.format("jointGroup(%d, %s)", socialId, groupid));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                getSocial(socialId).joinGroup(groupid, new MCSocial.MCSOperationCallback() {
                    @Override public void onSuccess() {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                onJointGroupSuccess(socialId, groupid);
                            }
                        });
                    }
                    @Override public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                onJointGroupError(socialId, groupid, ex);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Same pattern as jointGroup, but calls leaveGroup and reports through the onLeaveGroup*
     * natives.
     */
    public static void leaveGroup(final int socialId, final String groupid) {
        Log.i(LOG_TAG, String.format("leaveGroup(%d, %s)", socialId, groupid));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                getSocial(socialId).leaveGroup(groupid, new MCSocial.MCSOperationCallback() {
                    @Override public void onSuccess() {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                onLeaveGroupSuccess(socialId, groupid);
                            }
                        });
                    }
                    @Override public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                onLeaveGroupError(socialId, groupid, ex);
                            }
                        });

                    }
                });

            }
        });
    }

    /**
     * PostCallback(false) reports through onPostSuccess or onPostError, passing the post ID taken
     * from the post the SDK returns. The log line relies on MCSPost.toString().
     */
    public static void postOnWall(final int socialId, final MCSPost post) {
        Log.i(LOG_TAG, String.format("postOnWall(%d, \"%s\")", socialId, post));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                getSocial(socialId).postOnWall(post, new PostCallback(false));
            }
        });
    }

    /**
     * Same as postOnWall, but uses the backend's dialog variant. PostCallback(true) routes results
     * to the onPostDialog* natives instead.
     */
    public static void postOnWallDialog(final int socialId, final MCSPost post) {
        Log.i(LOG_TAG, String.format("postOnWallDialog(%d, \"%s\")", socialId, post));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                getSocial(socialId).postOnWallDialog(post, new PostCallback(true));

            }
        });
    }

    /**
     * Forwards to the backend's sendGameRequest, not sendInvite. On success InviteCallback passes
     * the invite ID and the invited user IDs to native code.
     */
    public static void sendInvite(final int socialId, final MCSInvite invite) {
        Log.i(LOG_TAG, String.format("sendInvite(%d, \"%s\")", socialId, invite));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                getSocial(socialId).sendGameRequest(invite, new InviteCallback());
            }
        });
    }

    /**
     * Takes no social ID and always uses the MCSFacebook singleton. On success native code
     * receives only the request ID from the returned request.
     */
    public static void facebookOpenGraphTimeline(final MCSOpenGraphRequest request) {
        Log.i(LOG_TAG, String.format("facebookOpenGraphTimeline(%s)", request));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSFacebook.instance().publishOpenGraphTimeline(request, new FacebookOpenGraphCallback());
            }
        });
    }

    /**
     * Always uses the MCSTwitter singleton. The true flag tells native code these IDs are
     * followers; twitterGetFollowingsIds sends false through the same natives.
     */
    public static void twitterGetFollowersIds() {
        Log.i(LOG_TAG, "twitterGetFollowersIds()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSTwitter.instance().getFollowersIds(new MCSocial.UserIdsCallback() {
                    @Override public void onSuccess(final MCSocial social, final List<String> ids) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                onTwitterIdsSuccess(true, ids);
                            }
                        });
                    }

                    @Override public void onError(final MCSocial social, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                onTwitterIdsError(true, ex);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Mirror of twitterGetFollowersIds for followings. The false flag is the only thing that tells
     * the two result kinds apart on the native side.
     */
    public static void twitterGetFollowingsIds() {
        Log.i(LOG_TAG, "twitterGetFollowingsIds()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSTwitter.instance().getFollowingsIds(new MCSocial.UserIdsCallback() {
                    @Override public void onSuccess(final MCSocial social, final List<String> ids) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                onTwitterIdsSuccess(false, ids);
                            }
                        });

                    }

                    @Override public void onError(final MCSocial social, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                onTwitterIdsError(false, ex);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Acts only when socialId is GOOGLE_GAMES; any other ID returns silently with no callback.
     * Unlike login, a thrown failure is not turned into onLoginError. Successful or failed results
     * still go through LoginCallback.
     */
    public static void gamesLogin(final int socialId, final boolean shouldResolve) {
        if(socialId == MCSocial.GOOGLE_GAMES) {
            invokeUiThreadIfNeeded(new Runnable() {
                @Override public void run() {
                    MCSGoogleGames.instance().login(null, shouldResolve, new LoginCallback());
                }
            });
        }
    }

    /**
     * The answer arrives asynchronously via IsLoggedInCallback as onIsGooglePlayLoggedInCallback.
     * No separate error path exists.
     */
    public static void checkIsGoogleGamesLoggedIn() {
        Log.i(LOG_TAG, "checkIsGoogleGamesLoggedIn()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSGoogleGames.instance().isLoggedInAsync(new IsLoggedInCallback());
            }
        });
    }

    /**
     * The result, which may be null, reaches native code through GetAuthInfoCallback. There is no
     * separate error callback.
     */
    public static void getGamesAuthInfoAsync() {
        Log.i(LOG_TAG, "getGamesAuthInfoAsync()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().getAuthInfoAsync(new GetAuthInfoCallback());
            }
        });
    }

    /**
     * Opens the achievements UI. Failures here, both a null achievements() and an error from
     * showAll, are only logged, so native code gets no callback either way.
     */
    public static void gamesShowAchievements() {
        Log.i(LOG_TAG, "gamesShowAchievements()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSGoogleGamesAchievements achievements = MCSGoogleGames.instance().achievements();
                if(achievements == null) {
                    Log.e(LOG_TAG, "Error while showing all achievements");
                    return;
                }
                achievements.showAll(new MCSGoogleGamesAchievements.ShowAchievementsCallback() {
                    @Override public void onError(MCSocialException exception) {
                        Log.e(LOG_TAG, "Error while showing all achievements", exception);
                    }
                });
            }
        });
    }

    /**
     * forceLoad is passed through to getList unchanged.
     */
    public static void gamesGetAchievementList(final boolean forceLoad) {
        Log.i(LOG_TAG, "gamesGetAchievementList()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSGoogleGamesAchievements achievements = MCSGoogleGames.instance().achievements();
                if(achievements == null) {
                    // Reports the missing achievements component with a null exception. The call
                    // is made directly on the main thread, bypassing threadHelper.
                    onGamesAchievementListError(null);
                } else {
                    achievements.getList(forceLoad, new MCSGoogleGamesAchievements.AchievementListCallback() {
                        @Override public void onSuccess(final List<MCSAchievement> achievements) {
                            threadHelper.runOnNecessaryThread(new Runnable() {
                                @Override public void run() {
                                    onGamesAchievementListSuccess(achievements);
                                }
                            });
                        }
                        @Override public void onError(final MCSocialException ex) {
                            threadHelper.runOnNecessaryThread(new Runnable() {
                                @Override public void run() {
                                    onGamesAchievementListError(ex);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * value is read only by the increment and set-steps actions. Unlock and reveal ignore it.
     */
    public static void gamesAchievementAction(final int action, final String achievementId, final int value) {
        Log.i(LOG_TAG, String.format("gamesAchievementAction('%s', '%s')", action, achievementId));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSGoogleGamesAchievements achievements = MCSGoogleGames.instance().achievements();
                if(achievements == null) {
                    // Reports the failure directly on the main thread, without threadHelper, and
                    // with a null exception. Native code must accept a null exception argument.
                    onGamesAchievementActionError(action, achievementId, null);
                    return;
                }
                switch(action) {
                    case ACHIEVEMENT_ACTION_UNLOCK:
                        achievements.unlock(achievementId, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_REVEAL:
                        achievements.reveal(achievementId, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_INCREMENT:
                        achievements.increment(achievementId, value, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_SET_STEPS:
                        achievements.setSteps(achievementId, value, new AchievementCallback(action));
                        break;
                    // An unknown action code only logs a warning, so native code receives neither
                    // a success nor an error callback for it.
                    default:
                        Log.w(LOG_TAG, "Unknown achievement action: "+action);
                }

            }
        });
    }

    /**
     * A null or empty ID opens the list of all leaderboards; anything else opens that single
     * leaderboard. Errors are only logged.
     */
    public static void gamesShowLeaderboard(final String id) {
        Log.i(LOG_TAG, String.format("gamesShowLeaderboard(%s)", id));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSGoogleGamesLeaderboards leaderboards = MCSGoogleGames.instance().leaderboards();
                if(leaderboards == null) {
                    Log.e(LOG_TAG, "Error while showing leaderboard with id=" + id);
                    return;
                }
                if(id == null || id.length() == 0) {
                    leaderboards.showAll(new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
                        @Override public void onError(String leaderboardId, MCSocialException exception) {
                            Log.e(LOG_TAG, "Error while showing all leaderboards", exception);
                        }
                    });
                } else {
                    leaderboards.show(id, new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
                        @Override public void onError(String leaderboardId, MCSocialException exception) {
                            Log.e(LOG_TAG, "Error while showing leaderboard with id=" + leaderboardId, exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * Results reach native code as onGamesLeaderboardListSuccess or onGamesLeaderboardListError. A
     * missing leaderboards component produces the error with a null exception, called directly on
     * the main thread.
     */
    public static void gamesGetLeaderboardList(final boolean forceLoad) {
        Log.i(LOG_TAG, "gamesGetLeaderboardList()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSGoogleGamesLeaderboards leaderboards = MCSGoogleGames.instance().leaderboards();
                if(leaderboards == null) {
                    onGamesLeaderboardListError(null);
                    return;
                }
                leaderboards.getList(forceLoad, new MCSGoogleGamesLeaderboards.LeaderboardListCallback() {
                    @Override public void onSuccess(final List<MCSLeaderboard> mcsLeaderboards) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                onGamesLeaderboardListSuccess(mcsLeaderboards);
                            }
                        });
                    }
                    @Override public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                onGamesLeaderboardListError(ex);
                            }
                        });
                    }
                });

            }

        });
    }

    /**
     * timeSpan and collection are passed through unchanged to the leaderboards component.
     */
    public static void gamesGetCurrentPlayerScore(final String leaderboardId, final int timeSpan, final int collection) {
        Log.i(LOG_TAG, "gamesGetCurrentPlayerScore");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGamesLeaderboards leaderboards = MCSGoogleGames.instance().leaderboards();
                if(leaderboards == null) {
                    onGamesCurrentPlayerScoreError(null);
                    return;
                }
                leaderboards.getCurrentPlayerScore(leaderboardId, timeSpan, collection,
                        new MCSGoogleGamesLeaderboards.GetScoreCallback() {
                            @Override
                            public void onSuccess(final MCSLeaderboardScore score) {
                                // The log line dereferences score, so a null score throws here,
                                // before the result reaches threadHelper.
                                Log.i(LOG_TAG, "gamesGetCurrentPlayerScore.onSuccess " + score.displayRank());
                                threadHelper.runOnNecessaryThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onGamesCurrentPlayerScoreSuccess(score);
                                    }
                                });
                            }

                            @Override
                            public void onError(String leaderboardId, final MCSocialException ex) {
                                threadHelper.runOnNecessaryThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onGamesCurrentPlayerScoreError(ex);
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * A missing leaderboards component is reported immediately as onGamesSubmitScoreError with the
     * requested ID and value and a null exception.
     */
    public static void gamesSubmitScore(final String leaderboardId, final long value) {
        Log.i(LOG_TAG, String.format("gamesSubmitScore(%s, %d)", leaderboardId, value));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSGoogleGamesLeaderboards leaderboards = MCSGoogleGames.instance().leaderboards();
                if(leaderboards == null) {
                    onGamesSubmitScoreError(leaderboardId, value, null);
                    return;
                }
                leaderboards.submitScore(leaderboardId, value, new MCSGoogleGamesLeaderboards.SubmitScoreCallback() {
                    @Override public void onSuccess(final String _leaderboardId, long score) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                // Reports the submitted value rather than the callback's score
                                // argument, paired with the leaderboard ID the callback supplies.
                                onGamesSubmitScoreSuccess(_leaderboardId, value);
                            }
                        });
                    }
                    @Override public void onError(final String _leaderboardId, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override public void run() {
                                onGamesSubmitScoreError(_leaderboardId, value, ex);
                            }
                        });

                    }
                });

            }
        });
    }

    /**
     * type picks the query. Both branches use GetScoreListCallback, which registers a cursor for
     * each successful page. A missing leaderboards component is reported as onGamesScoreListError
     * with a null exception.
     */
    public static void gamesGetScores(final String leaderboardId, final int type, final int timeSpan, final int collection, final int maxResult, final boolean forceLoad) {
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSGoogleGamesLeaderboards leaderboards = MCSGoogleGames.instance().leaderboards();
                if(leaderboards == null) {
                    onGamesScoreListError(leaderboardId, type, null);
                    return;
                }
                switch(type) {
                    case SCORE_LIST_TYPE_TOP:
                        Log.i(LOG_TAG, String.format("gamesGetTopScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan, collection, maxResult, forceLoad));
                        leaderboards.getTopScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(type));
                        break;
                    case SCORE_LIST_TYPE_PLAYER_CENTERED:
                        Log.i(LOG_TAG, String.format("gamesGetPlayerCenteredScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan, collection, maxResult, forceLoad));
                        leaderboards.getPlayerCenteredScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(type));
                        break;
                    default:
                        // An unrecognised type only logs, so native code gets no callback for this
                        // request.
                        Log.i(LOG_TAG, "Unknown score list type: "+type);
                }

            }
        });
    }

    /**
     * cursor must be a string previously delivered by onGamesScoreListSuccess. The lookup runs on
     * the caller's thread before the main-thread hop. An unknown cursor only logs an error and
     * triggers no callback.
     */
    public static void gamesGetMoreScores(final String cursor, final int maxResult, final int direction) {
        if(!mScoreListCursors.containsKey(cursor)) {
            Log.e(LOG_TAG, String.format("Wrong cursor (%s) passed while getting more scores", cursor));
            return;
        }
        Log.i(LOG_TAG, String.format("gamesGetMoreScores(%s, %d, %d)", cursor, maxResult, direction));
        // Captured before posting so the runnable uses the page that existed at call time. Each
        // successful follow-up page is stored under a new UUID, and the old cursor stays in the
        // map.
        final ScoreListCursorInfo prevResult = mScoreListCursors.get(cursor);
        invokeUiThreadIfNeeded(new Runnable() {
            @Override public void run() {
                MCSGoogleGamesLeaderboards leaderboards = MCSGoogleGames.instance().leaderboards();
                if(leaderboards == null) {
                    // Falls back to the leaderboard ID and type stored with the cursor, since this
                    // method receives neither directly.
                    onGamesScoreListError(prevResult.scoreList.leaderboardId(), prevResult.type, null);
                    return;
                }
                // Reuses the stored type, so a player-centred list keeps reporting type 2 across
                // pages. For example, cursor A from a top-scores request holds type 1; its next
                // page succeeds, is stored as cursor B with type 1, and native code receives B.
                leaderboards.getMoreScores(prevResult.scoreList, maxResult, direction, new GetScoreListCallback(prevResult.type));
            }
        });
    }

    /**
     * Maps each known constant to its backend singleton. Any other ID gets a fresh FakeSocial
     * carrying that ID. Its asynchronous methods ignore their callbacks, so requests for unknown
     * IDs never produce a native result.
     */
    private static MCSocial getSocial(int socialId) {
        MCSocial social;
        switch (socialId) {
            case MCSocial.FACEBOOK:
                social = MCSFacebook.instance();
                break;
            case MCSocial.TWITTER:
                social = MCSTwitter.instance();
                break;
            case MCSocial.ODNOKLASSNIKI:
                social = MCSOdnoklassniki.instance();
                break;
            case MCSocial.MAILRU:
                social = MCSMailRu.instance();
                break;
            case MCSocial.VKONTAKTE:
                social = MCSVKontakte.instance();
                break;
            case MCSocial.GOOGLE_GAMES:
                social = MCSGoogleGames.instance();
                break;
            case MCSocial.MY_COM:
                social = MCSMyCom.instance();
                break;
            default:
                social = new FakeSocial(socialId);
        }
        return social;
    }

    /*
        JNI based PC methods
    */
    private static native void onLoginSuccess(int socialId);
    private static native void onLoginError(int socialId, MCSocialException ex);

    private static native void onCurrentUserSuccess(int socialId, MCSUser user);
    private static native void onCurrentUserError(int socialId, MCSocialException ex);

    private static native void onUserSuccess(int socialId, MCSUser user);
    private static native void onUserError(int socialId, MCSocialException ex);

    /**
     * The boolean is the membership answer. groupId is echoed back so native code can match it to
     * the query.
     */
    private static native void onIsGroupMemberCallback(int socialId, String groupId, boolean result);
    private static native void onIsGroupMemberError(int socialId, String groupId, MCSocialException ex);

    private static native void onJointGroupSuccess(int socialId, String groupId);
    private static native void onJointGroupError(int socialId, String groupId, MCSocialException ex);

    private static native void onLeaveGroupSuccess(int socialId, String groupId);
    private static native void onLeaveGroupError(int socialId, String groupId, MCSocialException ex);

    private static native void onUsersSuccess(int socialId, List<MCSUser> users);
    private static native void onUsersError(int socialId, MCSocialException ex);

    private static native void onFriendsIdsSuccess(int socialId, List<String> ids);
    private static native void onFriendsIdsError(int socialId, MCSocialException ex);

    private static native void onTwitterIdsSuccess(boolean followers, List<String> ids);
    private static native void onTwitterIdsError(boolean followers, MCSocialException ex);

    private static native void onPostSuccess(int socialId, String postId);
    private static native void onPostError(int socialId, MCSocialException ex);

    private static native void onPostDialogSuccess(int socialId, String postId);
    private static native void onPostDialogError(int socialId, MCSocialException ex);

    private static native void onFacebookOpenGraphSuccess(String requestId);
    private static native void onFacebookOpenGraphError(MCSocialException ex);

    /**
     * Carries the invite ID plus the list of user IDs the invite reached.
     */
    private static native void onInviteSuccess(int socialId, String inviteId, List<String> ids);
    private static native void onInviteError(int socialId, MCSocialException ex);

    /**
     * Only this result and onGetAuthInfoCallback have no matching error native; their callbacks
     * deliver whatever value the SDK returns.
     */
    private static native void onIsGooglePlayLoggedInCallback(boolean isLoggedIn);
    private static native void onGetAuthInfoCallback(MCSAuthInfo authInfo);
    private static native void onGamesAchievementListSuccess(List<MCSAchievement> achievements);
    private static native void onGamesAchievementListError(MCSocialException ex);
    private static native void onGamesAchievementActionSuccess(int action, String achievementId);
    private static native void onGamesAchievementActionError(int action, String achievementId, MCSocialException ex);

    private static native void onGamesLeaderboardListSuccess(List<MCSLeaderboard> leaderboards);
    private static native void onGamesLeaderboardListError(MCSocialException ex);

    private static native void onGamesCurrentPlayerScoreSuccess(MCSLeaderboardScore score);
    private static native void onGamesCurrentPlayerScoreError(MCSocialException ex);

    /**
     * cursor is the UUID key under which this page is stored in mScoreListCursors, to be passed
     * back to gamesGetMoreScores for the next page.
     */
    private static native void onGamesScoreListSuccess(String leaderboardId, int type, List<MCSLeaderboardScore> scores, String cursor);
    private static native void onGamesScoreListError(String leaderboardId, int type, MCSocialException ex);

    private static native void onGamesSubmitScoreSuccess(String leaderboardId, long value);
    private static native void onGamesSubmitScoreError(String leaderboardId, long value, MCSocialException ex);

    /**
     * Runs runnable in Main application thread if current thread isn't Main.
     * Otherwise invokes runnable in this thread.
     */
    static void invokeUiThreadIfNeeded(Runnable runnable) {
        // On the main thread the runnable finishes before this method returns. Elsewhere it is
        // queued, and this returns immediately, before the work has run.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            // A new Handler is made for each call, but all of them post to the same main looper,
            // so runnables from one thread run in the order they were posted.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    // Dummy class for unknown social IDs
    private static final class FakeSocial extends MCSocial {
        /**
         * Kept so socialId() reports the ID that was requested, even though no backend exists for
         * it.
         */
        private final int mSocialId;

        private FakeSocial(int socialId) {
            mSocialId = socialId;
        }

        @Override
        public int socialId() {
            return mSocialId;
        }

        /**
         * Every method below that takes a callback discards it, so native code waiting on a result
         * for this ID receives nothing.
         */
        @Override public void login(LoginCallback loginCallback) {}

        @Override public void logout() {}

        /**
         * Makes isLoggedIn(socialId) return false for unknown IDs.
         */
        @Override public boolean isLoggedIn() { return false; }

        @Override public void getCurrentUser(UserCallback userCallback) {}

        @Override public void getFriendsIds(UserIdsCallback userIdsCallback) {}

        @Override public void getUser(String id, UserCallback userCallback) {}

        @Override public void getUsers(List<String> ids, UserListCallback callback) {}

        @Override public void postOnWall(MCSPost post, PostOnWallCallback callback) {}

        @Override public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {}

        @Override public void sendInvite(MCSInvite invite, InviteCallback inviteCallback) {}

        @Override public void sendGameRequest(MCSInvite mcsInvite, InviteCallback inviteCallback) {}

        @Override public void sendGift(MCSGift mcsGift, GiftCallback giftCallback) {}

        @Override public void checkGifts(GiftCheckCallback giftCheckCallback) {}

        @Override public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {}

        @Override public void joinGroup(String groupId, MCSOperationCallback callback) {}

        @Override public void leaveGroup(String groupId, MCSOperationCallback callback) {}

        @Override public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {}

        /**
         * Makes getAuthInfo(socialId) return null for unknown IDs.
         */
        @Override public MCSAuthInfo getAuthInfo() { return null; }
    }

    /**
     * Holds what gamesGetMoreScores needs to fetch the next page: the previous page, which
     * getMoreScores takes, and the list type to report with it.
     */
    private static class ScoreListCursorInfo {
        MCSLeaderboardScoreList scoreList;
        int type;
        ScoreListCursorInfo(MCSLeaderboardScoreList scores, int type) {
            this.scoreList = scores;
            this.type = type;
        }
    }
    // /////////////////////////////////////////////////////////////////////////////////////////
    // Callbacks
    // /////////////////////////////////////////////////////////////////////////////////////////
    private static class LoginCallback implements MCSocial.LoginCallback {
        /**
         * Reports social.socialId() from the backend, not the ID the caller passed. Both login and
         * gamesLogin use it.
         */
        @Override public void onSuccess(final MCSocial social) {
            Log.i(LOG_TAG, "OnLoginSuccess(" + social.socialId()+")" );
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onLoginSuccess(social.socialId());
                }
            });
        }

        @Override public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onLoginError(social.socialId(), ex);
                }
            });
        }
    }

    /**
     * Despite its name, implements the login listener and forwards to onLoginSuccess and
     * onLoginError exactly like LoginCallback. Group-membership queries use the anonymous callback
     * inside isGroupMember instead.
     */
    private static class IsGroupMemberCallback implements MCSocial.LoginCallback {
        @Override public void onSuccess(final MCSocial social) {
            Log.i(LOG_TAG, "OnLoginSuccess(" + social.socialId()+")" );
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onLoginSuccess(social.socialId());
                }
            });
        }

        @Override public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onLoginError(social.socialId(), ex);
                }
            });
        }
    }

    private static class UserCallback implements MCSocial.UserCallback {

        /**
         * Fixed at construction. true routes both outcomes to the onCurrentUser* natives; false
         * routes them to the onUser* natives.
         */
        final boolean mCurrentUser;
        public UserCallback(boolean currentUser) {
            mCurrentUser = currentUser;
        }

        @Override public void onSuccess(final MCSocial social, final MCSUser mcsUser) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    if(mCurrentUser) {
                        onCurrentUserSuccess(social.socialId(), mcsUser);
                    } else {
                        onUserSuccess(social.socialId(), mcsUser);
                    }
                }
            });
        }

        @Override public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    if(mCurrentUser) {
                        onCurrentUserError(social.socialId(), ex);
                    } else {
                        onUserError(social.socialId(), ex);
                    }
                }
            });
        }
    }

    /**
     * The log line calls ids.size() on the delivering thread, so a null list throws before
     * onFriendsIdsSuccess is reached.
     */
    private static class UserIdsCallback implements MCSocial.UserIdsCallback {
        @Override public void onSuccess(final MCSocial social, final List<String> ids) {
            Log.i(LOG_TAG, "onFriendsIdsSuccess: ids.size = "+ids.size());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onFriendsIdsSuccess(social.socialId(), ids);
                }
            });

        }

        @Override public void onError(final MCSocial social, final MCSocialException ex) {
            Log.i(LOG_TAG, "onFriendsIdsError: "+ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onFriendsIdsError(social.socialId(), ex);
                }
            });

        }
    }

    /**
     * Forwards the user list or the error for getUsers, tagged with the backend's socialId().
     */
    private static class UserListCallback implements MCSocial.UserListCallback {
        @Override public void onSuccess(final MCSocial social, final List<MCSUser> users) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onUsersSuccess(social.socialId(), users);
                }
            });
        }

        @Override public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onUsersError(social.socialId(), ex);
                }
            });
        }
    }

    private static class PostCallback implements MCSocial.PostOnWallCallback {

        /**
         * true for requests made through postOnWallDialog, so their results go to the
         * onPostDialog* natives instead of onPost*.
         */
        private final boolean mIsDialog;

        public PostCallback(boolean dialog) {
            mIsDialog = dialog;
        }

        @Override public void onSuccess(final MCSocial social, final MCSPost post) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    if(mIsDialog) {
                        // Only the post's ID crosses to native code, not the post object itself.
                        onPostDialogSuccess(social.socialId(), post.postId());
                    } else {
                        onPostSuccess(social.socialId(), post.postId());
                    }
                }
            });

        }

        @Override public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    if(mIsDialog) {
                        onPostDialogError(social.socialId(), ex);
                    } else {
                        onPostError(social.socialId(), ex);
                    }
                }
            });
        }
    }

    /**
     * Serves sendInvite, whose request goes out as a game request. Success unpacks the returned
     * invite into its ID and invited user IDs.
     */
    private static class InviteCallback implements MCSocial.InviteCallback {
        @Override public void onSuccess(final MCSocial social, final MCSInvite invite) {
            Log.i(LOG_TAG, String.format("onInviteSuccess(%d, %s)", social.socialId(), invite));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onInviteSuccess(social.socialId(), invite.inviteId(), invite.invitedUserIds());
                }
            });
        }

        @Override public void onError(final MCSocial social, final MCSocialException ex) {
            Log.i(LOG_TAG, "onInviteError: "+ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onInviteError(social.socialId(), ex);
                }
            });
        }
    }

    /**
     * Only the request ID from the returned request is passed on. Errors are logged with their
     * description before being forwarded.
     */
    private static class FacebookOpenGraphCallback implements MCSFacebook.OpenGraphCallback {
        @Override public void onSuccess(final MCSOpenGraphRequest request) {
            Log.i(LOG_TAG, String.format("onFacebookOpenGraphSuccess(%s)", request));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onFacebookOpenGraphSuccess(request.getRequestId());
                }
            });
        }

        @Override public void onError(final MCSocialException ex) {
            Log.i(LOG_TAG, "onFacebookOpenGraphError: "+ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onFacebookOpenGraphError(ex);
                }
            });
        }
    }

    /**
     * Implements the MCSGooglePlus listener type, but it is passed to
     * MCSGoogleGames.instance().isLoggedInAsync. The one boolean result is forwarded unchanged.
     */
    private static class IsLoggedInCallback implements MCSGooglePlus.IsLoggedInCallback {
        @Override public void onResult(final boolean res) {
            Log.i(LOG_TAG, "IsLoggedInCallback("+res+")");
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    Log.i(LOG_TAG, "onIsGooglePlayLoggedInCallback()");
                    onIsGooglePlayLoggedInCallback(res);
                }
            });
        }
    }

    /**
     * Forwards the auth info as received, null included, since onGetAuthInfoCallback is the only
     * result path for getGamesAuthInfoAsync.
     */
    private static class GetAuthInfoCallback implements MCSGooglePlus.GetAuthInfoCallback {
        @Override
        public void onResult(final MCSAuthInfo authInfo) {
            Log.i(LOG_TAG, "GetAuthInfoCallback() authInfo = "+authInfo);
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onGetAuthInfoCallback(authInfo);
                }
            });
        }
    }

    private static class AchievementCallback implements MCSGoogleGamesAchievements.AchievementCallback {
        /**
         * The action code from gamesAchievementAction, echoed in both natives so native code knows
         * which operation finished.
         */
        private final int mAction;

        AchievementCallback(int action) {
            mAction = action;
        }

        @Override public void onSuccess(final String achievementId) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onGamesAchievementActionSuccess(mAction, achievementId);
                }
            });
        }

        @Override public void onError(final String achievementId, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    onGamesAchievementActionError(mAction, achievementId, ex);
                }
            });
        }
    }

    private static class GetScoreListCallback implements MCSGoogleGamesLeaderboards.GetScoreListCallback {
        /**
         * The list type of the request that created this callback. gamesGetMoreScores passes the
         * stored type, so follow-up pages keep it.
         */
        private final int mType;

        GetScoreListCallback(int type) {
            mType = type;
        }

        @Override public void onSuccess(final MCSLeaderboardScoreList scoreList) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    // A fresh random UUID per successful page becomes that page's cursor. It is
                    // stored before onGamesScoreListSuccess runs, so native code can call
                    // gamesGetMoreScores with it from inside the callback and find it.
                    String id = UUID.randomUUID().toString();
                    mScoreListCursors.put(id, new ScoreListCursorInfo(scoreList, mType));
                    onGamesScoreListSuccess(scoreList.leaderboardId(), mType, scoreList.getList(), id);
                }
            });
        }

        @Override public void onError(final String leaderboardId, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override public void run() {
                    // Errors register no cursor, so a failed request leaves nothing that
                    // gamesGetMoreScores can page from.
                    onGamesScoreListError(leaderboardId, mType, ex);
                }
            });
        }
    }
}

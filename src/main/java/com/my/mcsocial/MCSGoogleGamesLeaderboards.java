package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboards-related functionality
 */
public class MCSGoogleGamesLeaderboards {

    /**
     * Call this method to get a list of {@link MCSLeaderboard}s.
     * @param forceRefresh Set to true to force loading the actual data from server rather than return cached data.
     * @param callback The callback.
     */
    public void getList(final boolean forceRefresh, final LeaderboardListCallback callback) {
        // The operation answers the caller only through one of its three methods: execute on a
        // client, onError, or onConnectionFailed. Each override forwards to the caller's callback.
        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(final GoogleApiClient googleApiClient) {

                Games.Leaderboards.loadLeaderboardMetadata(googleApiClient, forceRefresh).setResultCallback(
                        new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {
                            @Override
                            public void onResult(Leaderboards.LeaderboardMetadataResult metadata) {
                                if (metadata.getStatus().isSuccess()) {
                                    LeaderboardBuffer rawList = metadata.getLeaderboards();
                                    List<MCSLeaderboard> values = new ArrayList<MCSLeaderboard>(rawList.getCount());
                                    for (int i = 0; i < rawList.getCount(); i ++) {
                                        Leaderboard lb = rawList.get(i);
                                        // freeze() makes a copy that the buffer does not back, so
                                        // each entry stays valid after the buffer is closed below.
                                        MCSLeaderboard mcsLb = new MCSLeaderboard(lb.freeze());
                                        values.add(mcsLb);
                                    }
                                    // The buffer is closed only after every entry has been frozen.
                                    // Closing it earlier would leave the entries read from it
                                    // unusable.
                                    rawList.close();
                                    callback.onSuccess(values);
                                }
                                else {
                                    // The library's status code is not passed on here; -1 is used
                                    // instead. The score list loads pass the real code.
                                    callback.onError(new MCSocialException(-1, "Не удалось получить список рейтингов игроков"));
                                }
                            }
                        }
                );
            }

            @Override
            public void onError(MCSocialException exception) {
                callback.onError(exception);
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // Both codes mean the player has to sign in, so callers get
                // MCSNotLoggedInException and can prompt for it. Any other failure carries the
                // original ConnectionResult.
                if (connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                    callback.onError(new MCSNotLoggedInException());
                }
                else {
                    callback.onError(new MCSGoogleConnectionException(connectionResult));
                }
            }
        });
    }

    /**
     * Call this method to show an activity with list of all leaderboards and global
     * rankings for them.
     * @param callback The callback to get results of this operation.
     */
    public void showAll(final ShowLeaderboardCallback callback) {
        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient googleApiClient) {
                Activity activity = MCSLifecycle.currentActivity();
                // With no current activity, nothing is started and no callback is called.
                if (activity != null) {
                    Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(googleApiClient);
                    // Request code 2 differs from the 3 that show uses for a single leaderboard.
                    activity.startActivityForResult(intent, 2);
                }
            }

            @Override
            public void onError(MCSocialException exception) {
                // No single leaderboard is involved here, so an empty id is reported.
                callback.onError("", exception);
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                    callback.onError("", new MCSNotLoggedInException());
                }
                else {
                    callback.onError("", new MCSGoogleConnectionException(connectionResult));
                }
            }
        });
    }

    /**
     * Call this method to show an activity with rankings for a single leaderboard.
     * @param leaderboard The leaderboard to show.
     * @param callback The callback to get results of this operation.
     */
    public void show(final MCSLeaderboard leaderboard, final ShowLeaderboardCallback callback) {
        // Delegates to the id overload, so leaderboard must not be null.
        show(leaderboard.leaderboardId(), callback);
    }

    /**
     * Call this method to show an activity with rankings for a single leaderboard.
     * @param leaderboardId The leaderboard to show.
     * @param callback The callback to get results of this operation.
     */
    public void show(final String leaderboardId, final ShowLeaderboardCallback callback) {
        // The requested id is reported on every path, so the caller can tell which leaderboard
        // failed.
        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient googleApiClient) {
                Activity activity = MCSLifecycle.currentActivity();
                if (activity != null) {
                    Intent intent = Games.Leaderboards.getLeaderboardIntent(googleApiClient, leaderboardId);
                    activity.startActivityForResult(intent, 3);
                }
            }

            @Override
            public void onError(MCSocialException exception) {
                callback.onError(leaderboardId, exception);
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                    callback.onError(leaderboardId, new MCSNotLoggedInException());
                }
                else {
                    callback.onError(leaderboardId, new MCSGoogleConnectionException(connectionResult));
                }
            }
        });
    }

    /**
     * Call this method to submit new score for the currently logged-in player.
     * @param leaderboard The leaderboard to use.
     * @param score The value to submit.
     * @param callback The callback to get results of this operation.
     */
    public void submitScore(final MCSLeaderboard leaderboard,
                            final long score,
                            final SubmitScoreCallback callback) {
        submitScore(leaderboard.leaderboardId(), score, callback);
    }

    /**
     * Call this method to submit new score for the currently logged-in player.
     * @param leaderboardId The id of leaderboard to use.
     * @param score The value to submit.
     * @param callback The callback to get results of this operation.
     */
    public void submitScore(final String leaderboardId,
                            final long score,
                            final SubmitScoreCallback callback) {

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient googleApiClient) {
                // The immediate variant is used because it returns a result, which is what success
                // or failure is reported from.
                Games.Leaderboards.submitScoreImmediate(googleApiClient, leaderboardId, score).
                setResultCallback(
                    new ResultCallback<Leaderboards.SubmitScoreResult>() {
                        @Override
                        public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
                            if (submitScoreResult.getStatus().isSuccess()) {
                                // Success is reported only when the returned score data names the
                                // requested leaderboard. Otherwise neither callback is called.
                                if (submitScoreResult.getScoreData().getLeaderboardId().equals(leaderboardId)) {
                                    // The callback echoes the value that was submitted, not a
                                    // value read back from the result.
                                    callback.onSuccess(leaderboardId, score);
                                }
                            }
                            else {
                                // As in getList, -1 stands in for the library's status code.
                                callback.onError(leaderboardId, new MCSocialException(-1, "Не удалось отправить игровые очки"));
                            }
                        }
                    }
                );
            }

            @Override
            public void onError(MCSocialException exception) {callback.onError(leaderboardId, exception);}

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                    callback.onError(leaderboardId, new MCSNotLoggedInException());
                }
                else {
                    callback.onError(leaderboardId, new MCSGoogleConnectionException(connectionResult));
                }
            }
        });
    }

    /**
     * Call this method to get a result for the currently logged-in player.
     * @param leaderboard The leaderboard to use.
     * @param timeSpan {@link #TIME_SPAN_DAILY}, {@link #TIME_SPAN_WEEKLY} or {@link #TIME_SPAN_ALL_TIME}.
     * @param collection {@link #COLLECTION_PUBLIC} or {@link #COLLECTION_SOCIAL}.
     * @param callback The callback to get results of this operation.
     */
    public void getCurrentPlayerScore(final MCSLeaderboard leaderboard,
                                      final int timeSpan,
                                      final int collection,
                                      final GetScoreCallback callback) {
        getCurrentPlayerScore(leaderboard.leaderboardId(), timeSpan, collection, callback);
    }

    /**
     * Call this method to get result for the currently logged-in player.
     * @param leaderboardId The id of leaderboard to use.
     * @param timeSpan {@link #TIME_SPAN_DAILY}, {@link #TIME_SPAN_WEEKLY} or {@link #TIME_SPAN_ALL_TIME}.
     * @param collection {@link #COLLECTION_PUBLIC} or {@link #COLLECTION_SOCIAL}.
     * @param callback The callback to get results of this operation.
     */
    public void getCurrentPlayerScore(final String leaderboardId,
                                      final int timeSpan,
                                      final int collection,
                                      final GetScoreCallback callback) {

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient googleApiClient) {
                // timeSpan and collection are passed unchanged to the library. Callers use the
                // TIME_SPAN_* and COLLECTION_* constants.
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(googleApiClient, leaderboardId, timeSpan, collection).
                        setResultCallback(
                                new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                                    @Override
                                    public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                                        if (loadPlayerScoreResult.getStatus().isSuccess()) {
                                            LeaderboardScore score = loadPlayerScoreResult.getScore();
                                            // The caller's id is attached to the wrapped score,
                                            // and that id is what the callback receives.
                                            callback.onSuccess(new MCSLeaderboardScore(score, leaderboardId));
                                        }
                                        else {
                                            callback.onError(leaderboardId, new MCSocialException(-1, "Не удалось получить результат текущего игрока в рейтинге"));
                                        }
                                    }
                                }
                        );
            }

            @Override
            public void onError(MCSocialException exception) {callback.onError(leaderboardId, exception);}

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                    callback.onError(leaderboardId, new MCSNotLoggedInException());
                }
                else {
                    callback.onError(leaderboardId, new MCSGoogleConnectionException(connectionResult));
                }
            }
        });
    }

    /**
     * Call this method to load top results for the rankings.
     * @param leaderboard The leaderboard to use.
     * @param timeSpan {@link #TIME_SPAN_DAILY}, {@link #TIME_SPAN_WEEKLY} or {@link #TIME_SPAN_ALL_TIME}.
     * @param collection {@link #COLLECTION_PUBLIC} or {@link #COLLECTION_SOCIAL}.
     * @param maxResult the maximum number of results to return.
     * @param forceRefresh Pass ‘true’ to force loading the latest data from server rather than relying on cached data.
     * @param callback The callback to get results of this operation.
     */
    public void getTopScores(final MCSLeaderboard leaderboard,
                             final int timeSpan,
                             final int collection,
                             final int maxResult,
                             final boolean forceRefresh,
                             final GetScoreListCallback callback) {
        getTopScores(leaderboard.leaderboardId(), timeSpan, collection, maxResult, forceRefresh, callback);
    }

    /**
     * Call this method to load top results for the rankings.
     * @param leaderboardId The id of leaderboard to use.
     * @param timeSpan {@link #TIME_SPAN_DAILY}, {@link #TIME_SPAN_WEEKLY} or {@link #TIME_SPAN_ALL_TIME}.
     * @param collection {@link #COLLECTION_PUBLIC} or {@link #COLLECTION_SOCIAL}.
     * @param maxResult the maximum number of results to return.
     * @param forceRefresh Pass ‘true’ to force loading the latest data from server rather than relying on cached data.
     * @param callback The callback to get results of this operation.
     */
    public void getTopScores(final String leaderboardId,
                             final int timeSpan,
                             final int collection,
                             final int maxResult,
                             final boolean forceRefresh,
                             final GetScoreListCallback callback) {

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient googleApiClient) {
                // maxResult and forceRefresh are forwarded unchanged. forceRefresh set to true
                // skips cached data.
                Games.Leaderboards.loadTopScores(googleApiClient, leaderboardId, timeSpan, collection, maxResult, forceRefresh).
                        setResultCallback(
                                new ResultCallback<Leaderboards.LoadScoresResult>() {
                                    @Override
                                    public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
                                        if (loadScoresResult.getStatus().isSuccess()) {
                                            // A result for a different leaderboard is dropped
                                            // without calling either callback, as in submitScore.
                                            if (loadScoresResult.getLeaderboard().getLeaderboardId().equals(leaderboardId)) {
                                                // The list keeps the scores buffer together with the
                                                // id. getMoreScores later pages from it through
                                                // buffer().
                                                callback.onSuccess(new MCSLeaderboardScoreList(leaderboardId, loadScoresResult.getScores()));
                                            }
                                        }
                                        else {
                                            // Unlike getList and submitScore, this passes the
                                            // library's status code along with the message.
                                            callback.onError(leaderboardId, new MCSocialException(loadScoresResult.getStatus().getStatusCode(), "Не удалось загрузить результаты игроков"));
                                        }
                                    }
                                }
                        );
            }

            @Override
            public void onError(MCSocialException exception) {callback.onError(leaderboardId, exception);}

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                    callback.onError(leaderboardId, new MCSNotLoggedInException());
                }
                else {
                    callback.onError(leaderboardId, new MCSGoogleConnectionException(connectionResult));
                }
            }
        });
    }

    /**
     * Call this method to load results centered on the currently logged-in player.
     * @param leaderboard The leaderboard to use.
     * @param timeSpan {@link #TIME_SPAN_DAILY}, {@link #TIME_SPAN_WEEKLY} or {@link #TIME_SPAN_ALL_TIME}.
     * @param collection {@link #COLLECTION_PUBLIC} or {@link #COLLECTION_SOCIAL}.
     * @param maxResult the maximum number of results to return.
     * @param forceRefresh Pass ‘true’ to force loading the latest data from server rather than relying on cached data.
     * @param callback The callback to get results of this operation.
     */
    public void getPlayerCenteredScores(final MCSLeaderboard leaderboard,
                                        final int timeSpan,
                                        final int collection,
                                        final int maxResult,
                                        final boolean forceRefresh,
                                        final GetScoreListCallback callback) {
        getPlayerCenteredScores(leaderboard.leaderboardId(), timeSpan, collection, maxResult, forceRefresh, callback);
    }

    /**
     * Call this method to load results centered on the currently logged-in player.
     * @param leaderboardId The leaderboard id to use.
     * @param timeSpan {@link #TIME_SPAN_DAILY}, {@link #TIME_SPAN_WEEKLY} or {@link #TIME_SPAN_ALL_TIME}.
     * @param collection {@link #COLLECTION_PUBLIC} or {@link #COLLECTION_SOCIAL}.
     * @param maxResult the maximum number of results to return.
     * @param forceRefresh Pass ‘true’ to force loading the latest data from server rather than relying on cached data.
     * @param callback The callback to get results of this operation.
     */
    public void getPlayerCenteredScores(final String leaderboardId,
                                        final int timeSpan,
                                        final int collection,
                                        final int maxResult,
                                        final boolean forceRefresh,
                                        final GetScoreListCallback callback) {

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient googleApiClient) {
                // Same flow as getTopScores, but the page is centered on the current player
                // instead of the top ranks.
                Games.Leaderboards.loadPlayerCenteredScores(googleApiClient, leaderboardId, timeSpan, collection, maxResult, forceRefresh).
                        setResultCallback(
                                new ResultCallback<Leaderboards.LoadScoresResult>() {
                                    @Override
                                    public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
                                        if (loadScoresResult.getStatus().isSuccess()) {
                                            if (loadScoresResult.getLeaderboard().getLeaderboardId().equals(leaderboardId)) {
                                                callback.onSuccess(new MCSLeaderboardScoreList(leaderboardId, loadScoresResult.getScores()));
                                            }
                                        }
                                        else {
                                            callback.onError(leaderboardId, new MCSocialException(loadScoresResult.getStatus().getStatusCode(), "Не удалось загрузить результаты игроков"));
                                        }
                                    }
                                }
                        );
            }

            @Override
            public void onError(MCSocialException exception) {callback.onError(leaderboardId, exception);}

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                    callback.onError(leaderboardId, new MCSNotLoggedInException());
                }
                else {
                    callback.onError(leaderboardId, new MCSGoogleConnectionException(connectionResult));
                }
            }
        });
    }

    /**
     * Call this method to get the next page of the scores.
     * @param previousResult The previous result to use.
     * @param maxResult The maximum number of results to return.
     * @param pageDirection The direction from which to return scores. Use {@link #PAGE_DIRECTION_NEXT} or {@link #PAGE_DIRECTION_PREV}.
     * @param callback The callback to get results of this operation.
     */
    public void getMoreScores(final MCSLeaderboardScoreList previousResult,
                              final int maxResult,
                              final int pageDirection,
                              final GetScoreListCallback callback) {
        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient googleApiClient) {
                // Paging starts from the buffer held by previousResult. pageDirection takes
                // PAGE_DIRECTION_NEXT or PAGE_DIRECTION_PREV.
                Games.Leaderboards.loadMoreScores(googleApiClient, previousResult.buffer(), maxResult, pageDirection).
                        setResultCallback(
                                new ResultCallback<Leaderboards.LoadScoresResult>() {
                                    @Override
                                    public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
                                        if (loadScoresResult.getStatus().isSuccess()) {
                                            // This method is given no id, so the id kept in
                                            // previousResult is the one checked and reported on
                                            // every path.
                                            if (loadScoresResult.getLeaderboard().getLeaderboardId().equals(previousResult.leaderboardId())) {
                                                callback.onSuccess(new MCSLeaderboardScoreList(previousResult.leaderboardId(), loadScoresResult.getScores()));
                                            }
                                        }
                                        else {
                                            callback.onError(previousResult.leaderboardId(), new MCSocialException(loadScoresResult.getStatus().getStatusCode(), "Не удалось загрузить результаты игроков"));
                                        }
                                    }
                                }
                        );
            }

            @Override
            public void onError(MCSocialException exception) {callback.onError(previousResult.leaderboardId(), exception);}

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                    callback.onError(previousResult.leaderboardId(), new MCSNotLoggedInException());
                }
                else {
                    callback.onError(previousResult.leaderboardId(), new MCSGoogleConnectionException(connectionResult));
                }
            }
        });
    }

    /* Constructor-related */

    MCSGoogleGamesLeaderboards(MCSGoogleQueue queue) {
        // Every leaderboard operation goes through this queue, in the order it was added.
        mQueue = queue;
    }

    /* Private */

    private final MCSGoogleQueue mQueue;

    // Constants

    /** Scope for daily rankings */
    public static final int TIME_SPAN_DAILY = 0;
    /** Scope for weekly rankings */
    public static final int TIME_SPAN_WEEKLY  = 1;
    /** Scope for standard long-life rankings */
    public static final int TIME_SPAN_ALL_TIME = 2;

    /** Collection for scores of all players */
    public static final int COLLECTION_PUBLIC = 0;
    /** Collection for scores of users who are friends with the current player */
    public static final int COLLECTION_SOCIAL = 1;

    /** Direction for the {@link #getMoreScores} method, get next page */
    public static final int PAGE_DIRECTION_NEXT = 0;
    /** Direction for the {@link #getMoreScores} method, get prev page  */
    public static final int PAGE_DIRECTION_PREV = 1;

    /** Interface for all callback functions that does not return results */
    public static interface ShowLeaderboardCallback {
        /**
         * General exception information and the reason of the operation failure.
         * @param leaderboardId The id of the leaderboard used.
         * @param exception The exception with failure details.
         */
        void onError(String leaderboardId, MCSocialException exception);
    }

    /** Callback interface for the {@link #getList} operation. */
    public static interface LeaderboardListCallback {
        /**
         * General exception information and the reason of the operation failure.
         * @param exception The exception with failure details.
         */
        void onError(MCSocialException exception);

        /**
         * Called on successful operation completion.
         * @param leaderboards The list of loaded leaderboards.
         */
        void onSuccess(List<MCSLeaderboard> leaderboards);
    }

    /** Callback interface for the {@link #getTopScores} operation. */
    public static interface GetScoreListCallback {
        /**
         * General exception information and the reason of the operation failure.
         * @param leaderboardId The id of the leaderboard used.
         * @param exception The exception with failure details.
         */
        void onError(String leaderboardId, MCSocialException exception);

        /**
         * Called on successful operation completion.
         * @param leaderboardScoreList The list of loaded scores.
         */
        void onSuccess(MCSLeaderboardScoreList leaderboardScoreList);
    }

    /** Callback interface for the {@link #getCurrentPlayerScore} operation. */
    public static interface GetScoreCallback {
        /**
         * General exception information and the reason of the operation failure.
         * @param leaderboardId The id of the leaderboard used.
         * @param exception The exception with failure details.
         */
        void onError(String leaderboardId, MCSocialException exception);

        /**
         * Called on successful operation completion.
         * @param score The loaded score.
         */
        void onSuccess(MCSLeaderboardScore score);
    }


    /** Callback interface for the {@link #submitScore} operation. */
    public static interface SubmitScoreCallback {
        /**
         * General exception information and the reason of the operation failure.
         * @param leaderboardId The id of the leaderboard used.
         * @param exception The exception with failure details.
         */
        void onError(String leaderboardId, MCSocialException exception);

        /**
         * Called on successful operation completion.
         * @param leaderboardId The id of the leaderboard used.
         * @param score The value that was submitted.
         */
        void onSuccess(String leaderboardId, long score);
    }
}

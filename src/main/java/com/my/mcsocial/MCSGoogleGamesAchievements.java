/*
 * Wraps the Google Play Games achievements API behind callback methods that list achievements,
 * open the achievements screen, and unlock, reveal, increment or set the steps of an achievement.
 * Each public method builds a GoogleUIOperation and adds it to the shared MCSGoogleQueue, which
 * later calls execute with a GoogleApiClient, or calls onError or onConnectionFailed instead.
 * Inside execute the matching Games.Achievements call is issued, and its asynchronous result is
 * turned into a call on the caller's callback. Connection failures that need sign-in or a
 * resolution are reported as MCSNotLoggedInException, and all other connection failures as
 * MCSGoogleConnectionException. The overloads that take an MCSAchievement only forward its
 * achievementId.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.List;

public class MCSGoogleGamesAchievements {

    /**
     * The only state held here; every operation is handed to this queue, so connecting, ordering
     * and error reporting before execute are left to it.
     */
    private final MCSGoogleQueue mQueue;

    /**
     * Package-private, so only code in com.my.mcsocial builds this wrapper around an existing
     * queue.
     */
    MCSGoogleGamesAchievements(MCSGoogleQueue queue) {

        mQueue = queue;
    }

    /**
     * forceLoad is passed straight to Games.Achievements.load. On success the callback gets one
     * list holding every achievement in buffer order, and an empty buffer yields an empty list
     * rather than an error.
     */
    public void getList(final boolean forceLoad, final AchievementListCallback callback) {

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(final GoogleApiClient client) {

                Games.Achievements.load(client, forceLoad).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {

                        // Any non-success status becomes an MCSocialException with code -1 and a
                        // fixed message; the status itself is not forwarded.
                        if (loadAchievementsResult.getStatus().isSuccess()) {

                            AchievementBuffer buffer = loadAchievementsResult.getAchievements();
                            List<MCSAchievement> result = new ArrayList<>(buffer.getCount());

                            for (int i = 0; i < buffer.getCount(); ++i) {

                                Achievement ach = buffer.get(i);
                                // freeze() returns an immutable copy, so each MCSAchievement stays
                                // usable after the buffer is closed below; storing the
                                // buffer-backed entry instead would break once close() runs.
                                result.add(new MCSAchievement(ach.freeze()));
                            }
                            // Released only after the loop, because buffer.get() reads from the
                            // buffer until it is closed.
                            buffer.close();

                            callback.onSuccess(result);

                        } else {

                            callback.onError(new MCSocialException(-1, "Не удалось получить ачивки"));
                        }
                    }
                });
            }

            // Errors raised by the queue before execute runs are passed on unchanged.
            @Override
            public void onError(MCSocialException exception) {

                callback.onError(exception);
            }

            @Override
            public void onConnectionFailed(ConnectionResult googleConnectionResult) {

                // Example: SIGN_IN_REQUIRED or RESOLUTION_REQUIRED become MCSNotLoggedInException,
                // while any other code, such as a network error, is wrapped with its
                // ConnectionResult in MCSGoogleConnectionException. The other operations below
                // repeat this same mapping.
                if (googleConnectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        googleConnectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {

                    callback.onError(new MCSNotLoggedInException());

                } else {

                    callback.onError(new MCSGoogleConnectionException(googleConnectionResult));
                }
            }
        });
    }

    /**
     * Opens the achievements screen. The callback has no success method, so it only hears of queue
     * or connection errors.
     */
    public void showAll(final ShowAchievementsCallback callback) {

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {

                // Handles only results for request code 100101, which is the code used when
                // starting the screen below; results for other request codes are ignored.
                final MCSLifecycle.ActivityResultListener listener = new MCSLifecycle.ActivityResultListener() {
                    @Override
                    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

                        if (requestCode == 100101) {

                            // Unregisters itself on its first matching result, so one showAll call
                            // handles one result and the listener does not pile up across calls.
                            MCSLifecycle.unregisterResultListener(this);

                            // 10001: reconnect required
                            if (resultCode == 10001) {

                                // Drops the queue's client connection when the screen returns this
                                // result code.
                                mQueue.disconnectApiClient();
                            }
                        }
                    }
                };

                // If there is no current activity, nothing is started, no listener is registered
                // and the callback is not called.
                Activity activity = MCSLifecycle.currentActivity();

                if (activity != null) {
                    // Registered before startActivityForResult so the result of this launch
                    // reaches the listener.
                    MCSLifecycle.registerResultListener(listener);
                    Intent intent = Games.Achievements.getAchievementsIntent(client);
                    activity.startActivityForResult(intent, 100101);
                }

            }

            @Override
            public void onError(MCSocialException exception) {

                callback.onError(exception);
            }

            @Override
            public void onConnectionFailed(ConnectionResult googleConnectionResult) {

                if (googleConnectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        googleConnectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {

                    callback.onError(new MCSNotLoggedInException());

                } else {

                    callback.onError(new MCSGoogleConnectionException(googleConnectionResult));
                }
            }
        });
    }

    /**
     * Forwards to the id-based overload, so achievement must be non-null.
     */
    public void unlock(MCSAchievement achievement, AchievementCallback callback) {

        unlock(achievement.achievementId(), callback);
    }

    /**
     * Unlocks one achievement. Both onSuccess and onError receive the same achievementId, so a
     * single callback can serve several calls.
     */
    public void unlock(final String achievementId, final AchievementCallback callback) {

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {

                Games.Achievements.unlockImmediate(client, achievementId)
                        .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {

                        // status code 5 is treated as success as well
                        if (updateAchievementResult.getStatus().isSuccess() ||
                                updateAchievementResult.getStatus().getStatusCode() == 5) {

                            // onSuccess runs only when the result names the requested id. If the
                            // ids differ, neither callback is called for this result.
                            if (updateAchievementResult.getAchievementId().equals(achievementId)) {

                                callback.onSuccess(achievementId);
                            }

                        } else {

                            // Failure statuses other than the accepted ones are reported with code
                            // -1 and a fixed message.
                            callback.onError(achievementId, new MCSocialException(-1, "Не удалось разблокировать ачивку"));
                        }
                    }
                });
            }

            // Queue errors are tagged with the id of the achievement this operation was for.
            @Override
            public void onError(MCSocialException exception) {

                callback.onError(achievementId, exception);
            }

            @Override
            public void onConnectionFailed(ConnectionResult googleConnectionResult) {

                if (googleConnectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        googleConnectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {

                    callback.onError(achievementId, new MCSNotLoggedInException());

                } else {

                    callback.onError(achievementId, new MCSGoogleConnectionException(googleConnectionResult));
                }
            }
        });
    }

    /**
     * Forwards to the id-based reveal; achievement must be non-null.
     */
    public void reveal(MCSAchievement achievement, AchievementCallback callback) {

        reveal(achievement.achievementId(), callback);
    }

    /**
     * Same flow as unlock: status 5 also counts as success, and onSuccess runs only when the
     * returned id matches.
     */
    public void reveal(final String achievementId, final AchievementCallback callback) {

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {

                Games.Achievements.revealImmediate(client, achievementId)
                        .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {

                        if (updateAchievementResult.getStatus().isSuccess() ||
                                updateAchievementResult.getStatus().getStatusCode() == 5) {

                            if (updateAchievementResult.getAchievementId().equals(achievementId)) {

                                callback.onSuccess(achievementId);
                            }

                        } else {

                            callback.onError(achievementId, new MCSocialException(-1, "Не удалось ачивку сделать видимой для игрока"));
                        }
                    }
                });
            }

            @Override
            public void onError(MCSocialException exception) {

                callback.onError(achievementId, exception);
            }

            @Override
            public void onConnectionFailed(ConnectionResult googleConnectionResult) {

                if (googleConnectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        googleConnectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {

                    callback.onError(achievementId, new MCSNotLoggedInException());

                } else {

                    callback.onError(achievementId, new MCSGoogleConnectionException(googleConnectionResult));
                }
            }
        });
    }

    /**
     * Forwards to the id-based overload with numSteps unchanged.
     */
    public void increment(MCSAchievement achievement, int numSteps, AchievementCallback callback) {

        increment(achievement.achievementId(), numSteps, callback);
    }

    /**
     * numSteps is passed through as given, so for example 3 asks for the achievement to advance by
     * three steps; no range check is made here.
     */
    public void increment(final String achievementId, final int numSteps, final AchievementCallback callback) {

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {

                Games.Achievements.incrementImmediate(client, achievementId, numSteps)
                        .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {

                        // Accepts the same statuses as unlock and reveal, so increment follows the
                        // same rules for success and id matching.
                        if (updateAchievementResult.getStatus().isSuccess() ||
                                updateAchievementResult.getStatus().getStatusCode() == 5) {

                            if (updateAchievementResult.getAchievementId().equals(achievementId)) {

                                callback.onSuccess(achievementId);
                            }

                        } else {

                            callback.onError(achievementId, new MCSocialException(-1, "Не удалось увеличить значение многоэтапной ачивки"));
                        }
                    }
                });
            }

            @Override
            public void onError(MCSocialException exception) {

                callback.onError(achievementId, exception);
            }

            @Override
            public void onConnectionFailed(ConnectionResult googleConnectionResult) {

                if (googleConnectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        googleConnectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {

                    callback.onError(achievementId, new MCSNotLoggedInException());

                } else {

                    callback.onError(achievementId, new MCSGoogleConnectionException(googleConnectionResult));
                }
            }
        });
    }

    /**
     * Forwards steps as requiredSteps of the id-based overload.
     */
    public void setSteps(MCSAchievement achievement, int steps, AchievementCallback callback) {

        setSteps(achievement.achievementId(), steps, callback);
    }

    /**
     * requiredSteps is sent as the step count to set, not added to the current count as in
     * increment. For example, 5 sets the achievement to five steps whatever its current count is.
     */
    public void setSteps(final String achievementId, final int requiredSteps, final AchievementCallback callback) {

        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {

                Games.Achievements.setStepsImmediate(client, achievementId, requiredSteps)
                        .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {

                        if (updateAchievementResult.getStatus().isSuccess() ||
                                updateAchievementResult.getStatus().getStatusCode() == 5) {

                            if (updateAchievementResult.getAchievementId().equals(achievementId)) {

                                callback.onSuccess(achievementId);
                            }

                        } else {

                            callback.onError(achievementId, new MCSocialException(-1, "Не удалось установить значение многоэтапной ачивки"));
                        }
                    }
                });
            }

            @Override
            public void onError(MCSocialException exception) {

                callback.onError(achievementId, exception);
            }

            @Override
            public void onConnectionFailed(ConnectionResult googleConnectionResult) {

                if (googleConnectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        googleConnectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {

                    callback.onError(achievementId, new MCSNotLoggedInException());

                } else {

                    callback.onError(achievementId, new MCSGoogleConnectionException(googleConnectionResult));
                }
            }
        });
    }

    /**
     * Used by getList: either onSuccess gets the full list or onError gets the cause.
     */
    public interface AchievementListCallback {

        void onSuccess(List<MCSAchievement> achievements);
        void onError(MCSocialException error);
    }

    /**
     * Used by showAll, which reports only failures.
     */
    public interface ShowAchievementsCallback {

        void onError(MCSocialException error);
    }

    /**
     * Used by unlock, reveal, increment and setSteps. Each method carries the achievement id so
     * the caller can tell which request finished.
     */
    public interface AchievementCallback {

        void onSuccess(String achievementId);
        void onError(String achievementId, MCSocialException error);
    }
}

// Stand-in for Google Play services (Games Achievements API): not the real SDK.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.PlayServicesStandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/** Answers from, and applies changes to, the service's held achievements. */
public class Achievements {
    private static final int UNLOCK = 0;
    private static final int REVEAL = 1;
    private static final int INCREMENT = 2;
    private static final int SET_STEPS = 3;

    public Achievements() {
    }

    /**
     * forceReload is ignored: each call reads the shared map afresh.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final Status status = PlayServicesStandIn.status(client);
        List<Achievement> list = status.isSuccess()
                ? new ArrayList<>(PlayServicesStandIn.achievements.values()) : new ArrayList<Achievement>();
        final AchievementBuffer buffer = new AchievementBuffer(list);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public AchievementBuffer getAchievements() {
                return buffer;
            }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return update(client, id, UNLOCK, 0);
    }

    public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
        return update(client, id, REVEAL, 0);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        return update(client, id, INCREMENT, numSteps);
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        return update(client, id, SET_STEPS, numSteps);
    }

    /**
     * Each change goes into the shared map before this returns, so the result is ready at once;
     * the real calls send the change to the service and finish asynchronously.
     */
    private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, final String id, int op, int steps) {
        Status status = PlayServicesStandIn.status(client);
        Achievement a = PlayServicesStandIn.achievements.get(id);
        if (status.isSuccess()) {
            if (a == null) {
                status = new Status(3001); // achievement unknown
            } else if (op >= INCREMENT && a.getType() != Achievement.TYPE_INCREMENTAL) {
                status = new Status(3002); // achievement not incremental
            } else if (op == UNLOCK) {
                a.mState = Achievement.STATE_UNLOCKED;
                if (a.getType() == Achievement.TYPE_INCREMENTAL) {
                    a.mCurrentSteps = a.getTotalSteps();
                }
            } else if (op == REVEAL) {
                if (a.mState == Achievement.STATE_HIDDEN) {
                    a.mState = Achievement.STATE_REVEALED;
                }
            } else {
                // steps never go down nor past the total; reaching the total unlocks
                int target = op == INCREMENT ? a.mCurrentSteps + steps : steps;
                a.mCurrentSteps = Math.max(a.mCurrentSteps, Math.min(target, a.getTotalSteps()));
                if (a.mCurrentSteps >= a.getTotalSteps()) {
                    a.mState = Achievement.STATE_UNLOCKED;
                }
            }
        }
        final Status result = status;
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override
            public Status getStatus() {
                return result;
            }

            @Override
            public String getAchievementId() {
                return id;
            }
        });
    }

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    public interface UpdateAchievementResult extends Result {
        String getAchievementId();
    }
}

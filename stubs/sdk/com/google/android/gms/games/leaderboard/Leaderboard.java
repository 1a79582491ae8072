// Stand-in for Google Play services (Leaderboard): not the real SDK.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

/**
 * A class with a public constructor here, while in Play services Leaderboard is an interface.
 */
public class Leaderboard {
    public static final int SCORE_ORDER_SMALLER_IS_BETTER = 0;
    public static final int SCORE_ORDER_LARGER_IS_BETTER = 1;

    private final String mId;
    private final String mDisplayName;
    private final int mScoreOrder;
    /** Every score held (each submission), not ranked. */
    final List<LeaderboardScore> mScores = new ArrayList<>();

    public Leaderboard(String id, String displayName, int scoreOrder) {
        mId = id;
        mDisplayName = displayName;
        mScoreOrder = scoreOrder;
    }

    /** For the test filling the service: a score of a player, made at the given time. */
    public Leaderboard addScore(String playerId, long rawScore, long timestampMillis) {
        mScores.add(new LeaderboardScore(playerId, rawScore, timestampMillis, 0));
        return this;
    }

    public String getLeaderboardId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getScoreOrder() {
        return mScoreOrder;
    }

    /** A copy that stays readable after its buffer is closed. */
    public Leaderboard freeze() {
        return new Leaderboard(mId, mDisplayName, mScoreOrder);
    }
}

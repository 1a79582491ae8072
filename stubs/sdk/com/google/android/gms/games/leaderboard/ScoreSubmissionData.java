// Stand-in for Google Play services (ScoreSubmissionData): not the real SDK.
package com.google.android.gms.games.leaderboard;

/**
 * Holds only the leaderboard id, while Play services also gives a result for each time span.
 */
public final class ScoreSubmissionData {
    private final String mLeaderboardId;

    ScoreSubmissionData(String leaderboardId) {
        mLeaderboardId = leaderboardId;
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }
}

package com.my.mcsocial;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

/** A player's score in a leaderboard; without a score (the player has none there) rank and raw score are -1. */
public class MCSLeaderboardScore {
    private final LeaderboardScore mScore;
    private final String mLeaderboardId;

    MCSLeaderboardScore(LeaderboardScore score, String leaderboardId) {
        mScore = score;
        mLeaderboardId = leaderboardId;
    }

    public String leaderboardId() {
        return mLeaderboardId;
    }

    public long rank() {
        return mScore != null ? mScore.getRank() : -1;
    }

    public String displayRank() {
        return mScore != null ? mScore.getDisplayRank() : "";
    }

    public long rawScore() {
        return mScore != null ? mScore.getRawScore() : -1;
    }
}

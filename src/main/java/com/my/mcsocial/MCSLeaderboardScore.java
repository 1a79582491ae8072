package com.my.mcsocial;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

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
        return mScore.getRank();
    }

    public String displayRank() {
        return mScore.getDisplayRank();
    }

    public long rawScore() {
        return mScore.getRawScore();
    }
}

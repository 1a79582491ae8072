// Stand-in for Google Play services (LeaderboardScore): not the real SDK.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.PlayServicesStandIn;
import com.google.android.gms.games.Player;

public class LeaderboardScore {
    final String mPlayerId;
    final long mRawScore;
    final long mTimestampMillis;
    final long mRank;

    LeaderboardScore(String playerId, long rawScore, long timestampMillis, long rank) {
        mPlayerId = playerId;
        mRawScore = rawScore;
        mTimestampMillis = timestampMillis;
        mRank = rank;
    }

    public long getRank() {
        return mRank;
    }

    public String getDisplayRank() {
        // Gives plain digits in this stub, while the real class returns a rank string formatted
        // for display.
        return String.valueOf(mRank);
    }

    public long getRawScore() {
        return mRawScore;
    }

    public String getDisplayScore() {
        return String.valueOf(mRawScore);
    }

    public Player getScoreHolder() {
        return PlayServicesStandIn.players.get(mPlayerId);
    }

    public long getTimestampMillis() {
        return mTimestampMillis;
    }
}

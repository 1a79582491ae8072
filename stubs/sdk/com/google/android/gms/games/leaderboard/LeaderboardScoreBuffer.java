// Stand-in for Google Play services (LeaderboardScoreBuffer): not the real SDK.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/** A page of ranked scores; remembers where it lies, for loadMoreScores. */
public final class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {
    final String mLeaderboardId;
    final int mTimeSpan;
    final int mCollection;
    final int mStart;

    LeaderboardScoreBuffer(List<LeaderboardScore> scores, String leaderboardId, int timeSpan, int collection, int start) {
        super(scores);
        mLeaderboardId = leaderboardId;
        mTimeSpan = timeSpan;
        mCollection = collection;
        mStart = start;
    }
}

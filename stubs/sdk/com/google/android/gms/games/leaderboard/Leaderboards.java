// Stand-in for Google Play services (Games Leaderboards API): not the real SDK.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.PlayServicesStandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Pages computed from the held scores: per player the best score made within the time span
 * (0 daily: the last 24 hours, 1 weekly: the last 7 days, 2 all time) and collection
 * (0 public: everyone, 1 social: the current player and friends), ranked by the score order.
 */
public class Leaderboards {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int PAGE_NEXT = 0;

    public Leaderboards() {
    }

    public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, boolean forceReload) {
        Status status = PlayServicesStandIn.status(client);
        Res r = new Res(status, null);
        r.mLeaderboards = new LeaderboardBuffer(status.isSuccess()
                ? new ArrayList<>(PlayServicesStandIn.leaderboards.values()) : new ArrayList<Leaderboard>());
        return new PendingResult<LeaderboardMetadataResult>(r);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    /** Records the current player's score; the pages keep each player's best. */
    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        Leaderboard lb = PlayServicesStandIn.leaderboards.get(leaderboardId);
        Res r = new Res(check(client, lb), lb);
        if (r.mStatus.isSuccess()) {
            lb.addScore(PlayServicesStandIn.playerId, score, System.currentTimeMillis());
        }
        r.mScoreData = new ScoreSubmissionData(leaderboardId);
        return new PendingResult<SubmitScoreResult>(r);
    }

    /** The current player's ranked score, or a null score when the player has none there. */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        Leaderboard lb = PlayServicesStandIn.leaderboards.get(leaderboardId);
        Res r = new Res(check(client, lb), lb);
        if (r.mStatus.isSuccess()) {
            List<LeaderboardScore> ranked = ranked(lb, span, leaderboardCollection);
            int i = indexOfCurrentPlayer(ranked);
            r.mScore = i < 0 ? null : ranked.get(i);
        }
        return new PendingResult<LoadPlayerScoreResult>(r);
    }

    /**
     * maxResults is used as given, with no check here; the real API requires it to be between 1
     * and 25.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span,
            int leaderboardCollection, int maxResults, boolean forceReload) {
        return scores(client, leaderboardId, span, leaderboardCollection, maxResults, false, null, 0);
    }

    /** The page around the current player, or the top page when the player has no score there. */
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span,
            int leaderboardCollection, int maxResults, boolean forceReload) {
        return scores(client, leaderboardId, span, leaderboardCollection, maxResults, true, null, 0);
    }

    /** The page after (0) or before (1) the buffer's page, ranked afresh. */
    public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer,
            int maxResults, int pageDirection) {
        // Returns only the adjacent page, whereas the real API delivers a buffer that extends the
        // original one with the new page.
        return scores(client, buffer.mLeaderboardId, buffer.mTimeSpan, buffer.mCollection, maxResults, false,
                buffer, pageDirection);
    }

    private PendingResult<LoadScoresResult> scores(GoogleApiClient client, String leaderboardId, int span,
            int collection, int max, boolean centred, LeaderboardScoreBuffer previous, int direction) {
        Leaderboard lb = PlayServicesStandIn.leaderboards.get(leaderboardId);
        Res r = new Res(check(client, lb), lb);
        List<LeaderboardScore> ranked = r.mStatus.isSuccess() ? ranked(lb, span, collection) : new ArrayList<LeaderboardScore>();
        int start = 0;
        int end = max;
        if (previous != null) {
            start = direction == PAGE_NEXT ? previous.mStart + previous.getCount() : Math.max(0, previous.mStart - max);
            end = direction == PAGE_NEXT ? start + max : previous.mStart;
        } else if (centred) {
            int i = indexOfCurrentPlayer(ranked);
            start = i < 0 ? 0 : Math.max(0, Math.min(i - max / 2, ranked.size() - max));
            end = start + max;
        }
        start = Math.min(start, ranked.size());
        end = Math.max(start, Math.min(end, ranked.size()));
        r.mScores = new LeaderboardScoreBuffer(
                new ArrayList<>(ranked.subList(start, end)), leaderboardId, span, collection, start);
        return new PendingResult<LoadScoresResult>(r);
    }

    private static Status check(GoogleApiClient client, Leaderboard lb) {
        Status status = PlayServicesStandIn.status(client);
        return status.isSuccess() && lb == null ? new Status(1) : status; // 1: internal error (no such leaderboard)
    }

    private static int indexOfCurrentPlayer(List<LeaderboardScore> ranked) {
        for (int i = 0; i < ranked.size(); i++) {
            if (Objects.equals(ranked.get(i).mPlayerId, PlayServicesStandIn.playerId)) {
                return i;
            }
        }
        return -1;
    }

    private static List<LeaderboardScore> ranked(Leaderboard lb, int span, int collection) {
        long now = System.currentTimeMillis();
        // Rolling windows measured back from now; the real service instead resets its daily and
        // weekly boards at fixed times.
        long from = span == 0 ? now - DAY : span == 1 ? now - 7 * DAY : Long.MIN_VALUE;
        final int sign = lb.getScoreOrder() == Leaderboard.SCORE_ORDER_LARGER_IS_BETTER ? -1 : 1;
        Comparator<LeaderboardScore> better = (a, b) -> a.mRawScore != b.mRawScore
                ? sign * Long.compare(a.mRawScore, b.mRawScore) : Long.compare(a.mTimestampMillis, b.mTimestampMillis);
        Map<String, LeaderboardScore> best = new HashMap<>();
        for (LeaderboardScore s : lb.mScores) {
            boolean inCollection = collection != 1 || Objects.equals(s.mPlayerId, PlayServicesStandIn.playerId)
                    || PlayServicesStandIn.friends.contains(s.mPlayerId);
            LeaderboardScore playerBest = best.get(s.mPlayerId);
            if (s.mTimestampMillis >= from && inCollection && (playerBest == null || better.compare(s, playerBest) < 0)) {
                best.put(s.mPlayerId, s);
            }
        }
        List<LeaderboardScore> sorted = new ArrayList<>(best.values());
        sorted.sort(better);
        List<LeaderboardScore> result = new ArrayList<>(sorted.size());
        for (int i = 0; i < sorted.size(); i++) {
            LeaderboardScore s = sorted.get(i);
            // equal scores share a rank
            long rank = i > 0 && s.mRawScore == sorted.get(i - 1).mRawScore ? result.get(i - 1).mRank : i + 1;
            result.add(new LeaderboardScore(s.mPlayerId, s.mRawScore, s.mTimestampMillis, rank));
        }
        return result;
    }

    /** Every result of this API. */
    private static final class Res implements LeaderboardMetadataResult, SubmitScoreResult, LoadPlayerScoreResult, LoadScoresResult {
        final Status mStatus;
        final Leaderboard mLeaderboard;
        LeaderboardBuffer mLeaderboards;
        ScoreSubmissionData mScoreData;
        LeaderboardScore mScore;
        LeaderboardScoreBuffer mScores;

        Res(Status status, Leaderboard leaderboard) {
            mStatus = status;
            mLeaderboard = leaderboard;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public LeaderboardBuffer getLeaderboards() {
            return mLeaderboards;
        }

        @Override
        public ScoreSubmissionData getScoreData() {
            return mScoreData;
        }

        @Override
        public LeaderboardScore getScore() {
            return mScore;
        }

        @Override
        public Leaderboard getLeaderboard() {
            return mLeaderboard;
        }

        @Override
        public LeaderboardScoreBuffer getScores() {
            return mScores;
        }
    }

    public interface LeaderboardMetadataResult extends Result {
        LeaderboardBuffer getLeaderboards();
    }

    public interface SubmitScoreResult extends Result {
        ScoreSubmissionData getScoreData();
    }

    public interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    public interface LoadScoresResult extends Result {
        Leaderboard getLeaderboard();

        LeaderboardScoreBuffer getScores();
    }
}

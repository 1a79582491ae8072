/*
 * Wraps one page of Google Play Games leaderboard scores: the constructor wraps every entry of the
 * buffer in an MCSLeaderboardScore tagged with the leaderboard id, and the buffer is kept for
 * package code.
 */
package com.my.mcsocial;

import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Страница результатов рейтинга. Буфер нужен для загрузки следующей / предыдущей страницы.
 */
public class MCSLeaderboardScoreList {
    private final String mLeaderboardId;
    private final LeaderboardScoreBuffer mBuffer;
    private final List<MCSLeaderboardScore> mList;

    MCSLeaderboardScoreList(String leaderboardId, LeaderboardScoreBuffer buffer) {
        mLeaderboardId = leaderboardId;
        mBuffer = buffer;
        // Sized to the buffer's count; each wrapper keeps the buffer's entry object, not a copy of
        // its values.
        mList = new ArrayList<MCSLeaderboardScore>(buffer.getCount());
        for (int i = 0; i < buffer.getCount(); i++) {
            mList.add(new MCSLeaderboardScore(buffer.get(i), leaderboardId));
        }
    }

    public String leaderboardId() {
        return mLeaderboardId;
    }

    public List<MCSLeaderboardScore> getList() {
        // Returns this same list, not a copy.
        return mList;
    }

    LeaderboardScoreBuffer buffer() {
        return mBuffer;
    }
}

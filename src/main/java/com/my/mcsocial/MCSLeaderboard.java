/*
 * Read-only wrapper over a Google Play Games Leaderboard giving its id and display name; only
 * package code can create one.
 */
package com.my.mcsocial;

import com.google.android.gms.games.leaderboard.Leaderboard;

public class MCSLeaderboard {
    private final Leaderboard mLeaderboard;

    MCSLeaderboard(Leaderboard leaderboard) {
        mLeaderboard = leaderboard;
    }

    public String leaderboardId() {
        return mLeaderboard.getLeaderboardId();
    }

    public String name() {
        return mLeaderboard.getDisplayName();
    }
}

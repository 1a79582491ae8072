// Stand-in for Google Play services (Games): not the real SDK.
package com.google.android.gms.games;

import com.google.android.gms.PlayServicesStandIn;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.Stats;

public final class Games {
    public static final Api<GamesOptions> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Stats Stats = new Stats();

    private Games() {
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.isConnected() ? PlayServicesStandIn.account : null;
    }

    /** Signs the account out of the service: the next connect needs sign-in. */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        // The sign-out happens at once, before the returned result is read, while the real call
        // finishes asynchronously through the service.
        Status status = PlayServicesStandIn.status(client);
        if (status.isSuccess()) {
            PlayServicesStandIn.account = null;
        }
        return new PendingResult<>(status);
    }

    public static final class GamesOptions {
        private GamesOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setShowConnectingPopup(boolean showConnectingPopup) {
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }
}

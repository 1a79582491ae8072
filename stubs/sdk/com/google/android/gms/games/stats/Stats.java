// Stand-in for Google Play services (Games Stats API): not the real SDK.
package com.google.android.gms.games.stats;

import com.google.android.gms.PlayServicesStandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class Stats {
    public Stats() {
    }

    /** Succeeds when the client is connected (signed in). */
    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
        final Status status = PlayServicesStandIn.status(client);
        return new PendingResult<LoadPlayerStatsResult>(() -> status);
    }

    public interface LoadPlayerStatsResult extends Result {
    }
}

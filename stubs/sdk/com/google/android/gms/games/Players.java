// Stand-in for Google Play services (Games Players API): not the real SDK.
package com.google.android.gms.games;

import com.google.android.gms.PlayServicesStandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class Players {
    Players() {
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.isConnected() ? PlayServicesStandIn.players.get(PlayServicesStandIn.playerId) : null;
    }

    /** The held player with this id, or an empty buffer. */
    public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId) {
        final Status status = PlayServicesStandIn.status(client);
        List<Player> list = new ArrayList<>();
        Player p = PlayServicesStandIn.players.get(playerId);
        if (status.isSuccess() && p != null) {
            list.add(p);
        }
        final PlayerBuffer buffer = new PlayerBuffer(list);
        return new PendingResult<LoadPlayersResult>(new LoadPlayersResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public PlayerBuffer getPlayers() {
                return buffer;
            }
        });
    }

    public interface LoadPlayersResult extends Result {
        PlayerBuffer getPlayers();
    }
}

// Stand-in for Google Play services (PlayerBuffer): not the real SDK.
package com.google.android.gms.games;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class PlayerBuffer extends AbstractDataBuffer<Player> {
    PlayerBuffer(List<Player> players) {
        super(players);
    }
}

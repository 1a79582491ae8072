// Stand-in for Google Play services (Games Player): not the real SDK.
package com.google.android.gms.games;

import android.net.Uri;

/**
 * A class with a public constructor here, while in Play services Player is an interface.
 */
public class Player {
    private final String mPlayerId;
    private final String mDisplayName;
    private final Uri mIconImageUri;
    private final Uri mHiResImageUri;

    /** Image URLs may be null (no image). */
    public Player(String playerId, String displayName, String iconImageUrl, String hiResImageUrl) {
        mPlayerId = playerId;
        mDisplayName = displayName;
        mIconImageUri = iconImageUrl == null ? null : Uri.parse(iconImageUrl);
        mHiResImageUri = hiResImageUrl == null ? null : Uri.parse(hiResImageUrl);
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean hasIconImage() {
        return mIconImageUri != null;
    }

    public Uri getIconImageUri() {
        return mIconImageUri;
    }

    public boolean hasHiResImage() {
        return mHiResImageUri != null;
    }

    public Uri getHiResImageUri() {
        return mHiResImageUri;
    }
}

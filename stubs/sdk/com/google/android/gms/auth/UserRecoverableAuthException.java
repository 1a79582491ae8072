// Stand-in for Google Play services (UserRecoverableAuthException): not the real SDK.
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Extends Exception directly, while in Play services it extends GoogleAuthException.
 */
public class UserRecoverableAuthException extends Exception {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    /** The consent activity to start for result. */
    public Intent getIntent() {
        return mIntent;
    }
}

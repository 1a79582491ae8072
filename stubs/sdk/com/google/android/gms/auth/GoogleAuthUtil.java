// Stand-in for Google Play services (GoogleAuthUtil): not the real SDK.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.PlayServicesStandIn;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /** The service's token for the signed-in account; consent still needed: UserRecoverableAuthException. Not on the main thread. */
    public static String getToken(Context context, String accountName, String scope) throws UserRecoverableAuthException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (accountName == null || !accountName.equals(PlayServicesStandIn.account)) {
            throw new IllegalArgumentException("Unknown account: " + accountName);
        }
        if (PlayServicesStandIn.consentNeeded) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.CONSENT")
                    .putExtra("authAccount", accountName).putExtra("scope", scope));
        }
        // Returns the held token and never throws IOException or GoogleAuthException, which the
        // Play services getToken can.
        return PlayServicesStandIn.token;
    }
}

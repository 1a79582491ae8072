// Stand-in for Google Play services (GoogleAuthUtil): not the real SDK.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.PlayServicesStandIn;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /** The service's token for the signed-in account; consent still needed: UserRecoverableAuthException. */
    public static String getToken(Context context, String accountName, String scope) throws UserRecoverableAuthException {
        if (accountName == null || !accountName.equals(PlayServicesStandIn.account)) {
            throw new IllegalArgumentException("Unknown account: " + accountName);
        }
        if (PlayServicesStandIn.consentNeeded) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.CONSENT")
                    .putExtra("authAccount", accountName).putExtra("scope", scope));
        }
        return PlayServicesStandIn.token;
    }
}

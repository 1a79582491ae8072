// Stand-in for Google Play services (ConnectionResult): not the real SDK.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;

    private final int mStatusCode;
    private final Intent mResolution;

    public ConnectionResult(int statusCode, Intent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mStatusCode;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /**
     * Starts a plain Intent and never throws, while the real class sends a PendingIntent, which
     * can throw SendIntentException.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startActivityForResult(mResolution, requestCode);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + mStatusCode + ", resolution=" + mResolution + "}";
    }
}

/*
 * Exception that carries a Google Play services ConnectionResult, passing its error code and text
 * to MCSocialException.
 */
package com.my.mcsocial;

import com.google.android.gms.common.ConnectionResult;

public class MCSGoogleConnectionException extends MCSocialException {
    private ConnectionResult mResult;

    MCSGoogleConnectionException(ConnectionResult result) {
        super(result.getErrorCode(), result.toString());
        mResult = result;
    }

    /**
     * True only for SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_DISABLED, meaning
     * the services app itself is absent, outdated or disabled. Any other error code gives false.
     */
    public boolean isServiceProblem() {
        boolean result;

        switch (mResult.getErrorCode()) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    ConnectionResult connectionResult() {
        return mResult;
    }
}

// Stand-in for Google Play services (GoogleApiClient): not the real SDK.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.PlayServicesStandIn;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** Connects, on the main thread, when the service holds a signed-in account (the builder's one, if it names one). */
public class GoogleApiClient {
    private final String mAccountName;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private volatile boolean mConnected;
    private volatile boolean mConnecting;

    private GoogleApiClient(Builder builder) {
        mAccountName = builder.mAccountName;
        mCallbacks = builder.mCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                String account = PlayServicesStandIn.account;
                int error = PlayServicesStandIn.connectionError;
                // The outcome comes from the shared fields of PlayServicesStandIn, not from the
                // Google Play services app that the real client binds to.
                if (error == 0 && account != null && (mAccountName == null || mAccountName.equals(account))) {
                    mConnected = true;
                    for (ConnectionCallbacks c : new ArrayList<>(mCallbacks)) {
                        c.onConnected(null);
                    }
                } else {
                    ConnectionResult result = error != 0 ? new ConnectionResult(error, null)
                            : new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                                    new Intent("com.google.android.gms.SIGN_IN").putExtra("authAccount", mAccountName));
                    for (OnConnectionFailedListener l : new ArrayList<>(mFailedListeners)) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private String mAccountName;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        /**
         * The API and its options are dropped, and addScope drops its scope too, so a client built
         * without any API still connects here; the real build throws unless at least one API was
         * added.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            mAccountName = accountName;
            return this;
        }

        public Builder useDefaultAccount() {
            mAccountName = null;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}

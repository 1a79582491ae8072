// Stand-in for Google Play services (Plus Account API): not the real SDK.
package com.google.android.gms.plus;

import com.google.android.gms.PlayServicesStandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Account {
    Account() {
    }

    public String getAccountName(GoogleApiClient client) {
        return client.isConnected() ? PlayServicesStandIn.account : null;
    }

    /** Forgets the signed-in account: the next connect needs sign-in. */
    public void clearDefaultAccount(GoogleApiClient client) {
        PlayServicesStandIn.account = null;
    }

    public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
        Status status = PlayServicesStandIn.status(client);
        PlayServicesStandIn.account = null;
        client.disconnect();
        return new PendingResult<>(status);
    }
}

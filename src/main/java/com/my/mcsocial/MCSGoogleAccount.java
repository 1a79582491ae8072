/*
 * Lists the names of the device's Google accounts through AccountManager, using MCSocial's
 * application context.
 */
package com.my.mcsocial;

import android.accounts.Account;
import android.accounts.AccountManager;

final class MCSGoogleAccount {
    private MCSGoogleAccount() {
    }

    /**
     * @return имена Google-аккаунтов устройства (AccountManager, тип com.google)
     */
    static String[] getAvailableAccounts() {
        Account[] accounts = AccountManager.get(MCSocial.getAppContext()).getAccountsByType("com.google");
        // One name per account, in AccountManager's order; with no accounts the result is an empty
        // array, not null.
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }
}

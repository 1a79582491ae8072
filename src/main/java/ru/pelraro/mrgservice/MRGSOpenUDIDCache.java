/*
 * Caches an OpenUDID string in a shared-preferences store, reading one common key first and
 * falling back to a key named by the account type.
 */
package ru.pelraro.mrgservice;

import android.content.SharedPreferences;

/**
 * This class is used to work with OpenUDID account caching
 */
class MRGSOpenUDIDCache {
    private static final String PREF_NAME   = "open_udid_cache";
    private static final String PREF_KEY    = "openUdid";

    private MRGSOpenUDIDCache() {}

    static String getOpenUDID(String accountType) {
        SharedPreferences preferences = MRGService.getSharedPreferences(PREF_NAME);
        String openUDID = preferences.getString(PREF_KEY, null);
        if (openUDID == null) {
            // Reached only when the common key is empty.
            openUDID = preferences.getString(accountType, null);
            if (openUDID != null) {
                // Copies the fallback value under the common key, so later calls return it from
                // the first lookup.
                setOpenUDID(accountType, openUDID);
            }
        }
        return openUDID;
    }

    static void setOpenUDID(String accountType, String openUDID) {
        SharedPreferences preferences = MRGService.getSharedPreferences(PREF_NAME);
        // apply() saves the value in the background rather than waiting for the write.
        preferences.edit().putString(PREF_KEY, openUDID).apply();
    }
}

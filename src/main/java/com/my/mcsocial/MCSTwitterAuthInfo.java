/*
 * Holds a Twitter OAuth token, token secret, user id and screen name, and stores them in a private
 * SharedPreferences file. The instance is built either from preferences by load or from a
 * twitter4j AccessToken by fromAccessToken, and save writes it back.
 */
package com.my.mcsocial;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

class MCSTwitterAuthInfo {

    private static final String PREFERENCE_NAME = "my.com.mcsocial.authinfo.twitter";
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_TOKEN_SECRET = "token_secret";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_SCREEN_NAME = "screen_name";

    private String mAccessToken;
    private String mTokenSecret;
    private String mUserId;
    private String mScreenName;

    private MCSTwitterAuthInfo() {
    }

    public String userId() {
        return mUserId;
    }

    public String accessToken() {
        return mAccessToken;
    }

    public String tokenSecret() {
        return mTokenSecret;
    }

    public String screenName() {
        return mScreenName;
    }

    /**
     * All four values must be non-empty; load defaults missing keys to empty strings, so a session
     * that was never saved is invalid.
     */
    public boolean isValid() {
        return mAccessToken.length() > 0 && mTokenSecret.length() > 0 && mUserId.length() > 0 && mScreenName.length() > 0;
    }

    public void clear() {
        // Sets every field to an empty string instead of null, so isValid still works afterwards
        // and reports false.
        mAccessToken = mTokenSecret = mUserId = mScreenName = "";
    }

    public static void clearSaved(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Removes every key in this preferences file, not just the four written by save.
        preferences.edit().clear().commit();
    }

    boolean save(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_ACCESS_TOKEN, mAccessToken);
        editor.putString(PREF_TOKEN_SECRET, mTokenSecret);
        editor.putString(PREF_USER_ID, mUserId);
        editor.putString(PREF_SCREEN_NAME, mScreenName);
        // Returns whether commit succeeded; commit writes synchronously on the calling thread.
        return editor.commit();
    }

    static MCSTwitterAuthInfo load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        MCSTwitterAuthInfo info = new MCSTwitterAuthInfo();
        info.mAccessToken = preferences.getString(PREF_ACCESS_TOKEN, "");
        info.mTokenSecret = preferences.getString(PREF_TOKEN_SECRET, "");
        info.mUserId = preferences.getString(PREF_USER_ID, "");
        info.mScreenName = preferences.getString(PREF_SCREEN_NAME, "");
        return info;
    }

    static MCSTwitterAuthInfo fromAccessToken(AccessToken token) {
        MCSTwitterAuthInfo info = new MCSTwitterAuthInfo();
        info.mAccessToken = token.getToken();
        info.mTokenSecret = token.getTokenSecret();
        // The numeric user id is stored as a decimal string, which is the form that getUser parses
        // back with Long.parseLong.
        info.mUserId = String.valueOf(token.getUserId());
        info.mScreenName = token.getScreenName();
        return info;
    }
}

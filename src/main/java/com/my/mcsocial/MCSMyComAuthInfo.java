/*
 * Holds the access and refresh tokens, the expiry and the user identity for one login, and stores
 * them in a private SharedPreferences file. load and save move all five fields to and from
 * preferences, clear and clearSaved reset them, and the set methods fill them from JSON replies.
 */
package com.my.mcsocial;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

class MCSMyComAuthInfo {
    private static final String PREFERENCE_NAME = "my.com.mcsocial.authinfo.mycom";
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_REFRESH_TOKEN = "refresh_token";
    private static final String PREF_EXPIRATION_DATE = "expiration_date";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_USER_NAME = "user_name";


    /**
     * clear, load and the set methods keep these fields as empty strings rather than null, so
     * isValid can call length directly.
     */
    private String mAccessToken;
    private String mRefreshToken;
    private long mExpirationDate;
    private String mUserId;
    private String mUserName;



    MCSMyComAuthInfo() {
        clear();
    }

    String userId() {
        return mUserId;
    }

    String userName() {
        return mUserName;
    }

    String accessToken() {
        return mAccessToken;
    }

    String refreshToken() {
        return mRefreshToken;
    }

    long expirationDate() {
        return mExpirationDate;
    }

    /**
     * All five must be present; an instance from the constructor, from clear or from loading an
     * empty preference file is therefore invalid.
     */
    boolean isValid() {
        return mAccessToken.length() > 0 && mRefreshToken.length() > 0 && mUserId.length() > 0 && mUserName.length() > 0 && mExpirationDate > 0;
    }

    void clear() {
        mAccessToken = mRefreshToken = mUserId = mUserName = "";
        mExpirationDate = 0;
    }

    boolean save(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_ACCESS_TOKEN, mAccessToken);
        editor.putString(PREF_REFRESH_TOKEN, mRefreshToken);
        editor.putLong(PREF_EXPIRATION_DATE, mExpirationDate);
        editor.putString(PREF_USER_ID, mUserId);
        editor.putString(PREF_USER_NAME, mUserName);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    static void clearSaved(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    static MCSMyComAuthInfo load(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        MCSMyComAuthInfo authInfo = new MCSMyComAuthInfo();
        authInfo.mAccessToken = preferences.getString(PREF_ACCESS_TOKEN, "");
        authInfo.mRefreshToken = preferences.getString(PREF_REFRESH_TOKEN, "");
        authInfo.mExpirationDate = preferences.getLong(PREF_EXPIRATION_DATE, 0);
        authInfo.mUserId = preferences.getString(PREF_USER_ID, "");
        authInfo.mUserName = preferences.getString(PREF_USER_NAME, "");
        return authInfo;
    }

    /**
     * The expiry is the caller's start time plus expires_in, so both must use the same unit; for
     * example, startTime 1000 and expires_in 3600 give 4600. A missing key makes getString or
     * getLong throw JSONException before any field is assigned, leaving the old values in place.
     */
    void setTokenInfo(String responce, long startTime) throws JSONException {
        final JSONObject obj = new JSONObject(responce);
        final String accessToken = obj.getString("access_token");
        final String refreshToken = obj.getString("refresh_token");
        final long expiresIn = obj.getLong("expires_in");

        mAccessToken = accessToken != null ? accessToken : "";
        mRefreshToken = refreshToken != null ? refreshToken : "";
        mExpirationDate = startTime + expiresIn;
    }

    /**
     * Reads user_id and username; as with the tokens, a missing key throws before either field
     * changes.
     */
    void setUserInfo(String responce) throws JSONException {
        final JSONObject obj = new JSONObject(responce);
        final String userId = obj.getString("user_id");
        final String userName = obj.getString("username");

        mUserId = userId != null ? userId : "";
        mUserName= userName != null ? userName : "";
    }
}

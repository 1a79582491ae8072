/*
 * Holds one Mail.ru session (access token, refresh token, expiry and user id) and moves it between
 * three sources: the redirect URL after a browser login, the JSON body of a token refresh, and a
 * private SharedPreferences file. Both parsers turn the relative expires_in into an absolute time
 * in seconds since the epoch, which MCSMailRu.login compares with the clock. load fills absent
 * keys with "" and 0, so a first run yields an object whose isValid is false.
 */
package com.my.mcsocial;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class MCSMailRuAuthInfo
{
    /**
     * save, load and clearSaved all open this preferences file, so renaming it abandons every
     * stored session.
     */
    private static final String PREFERENCE_NAME = "my.com.mcsocial.authinfo.mailru";

    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_REFRESH_TOKEN = "refresh_token";
    private static final String PREF_EXPIRATION_DATE = "expiration_date";
    private static final String PREF_USER_ID = "user_id";

    private String mAccessToken;
    private String mRefreshToken;
    /**
     * Absolute expiry in epoch seconds, 0 when unset; for example, expires_in 86400 received at
     * second 1000 gives 87400.
     */
    private long mExpirationDate;
    private String mUserId;

    private MCSMailRuAuthInfo()
    {
    }

    public String userId()
    {
        return mUserId;
    }

    public String accessToken()
    {
        return mAccessToken;
    }

    public String refreshToken()
    {
        return mRefreshToken;
    }

    public long expirationDate()
    {
        return mExpirationDate;
    }

    public boolean isValid()
    {
        // Only checks that every value is present; expiry is not compared with the clock here, so
        // an expired token still passes.
        return mAccessToken.length() > 0 &&
               mRefreshToken.length() > 0 &&
               mUserId.length() > 0 &&
               mExpirationDate > 0;
    }

    public void clear()
    {
        // mUserId is kept, but the empty tokens and zero expiry are enough to make isValid return
        // false.
        mAccessToken = "";
        mRefreshToken = "";
        mExpirationDate = 0;
    }

    public static void clearSaved(Context context)
    {
        SharedPreferences pref =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }

    boolean save(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_ACCESS_TOKEN, mAccessToken);
        editor.putString(PREF_REFRESH_TOKEN, mRefreshToken);
        editor.putLong(PREF_EXPIRATION_DATE, mExpirationDate);
        editor.putString(PREF_USER_ID, userId());
        // commit writes synchronously and returns false if the values could not be stored.
        return editor.commit();
    }

    static MCSMailRuAuthInfo load(Context context)
    {
        SharedPreferences pref =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        final MCSMailRuAuthInfo info = new MCSMailRuAuthInfo();
        // The "" and 0 defaults keep the length() calls in isValid from meeting null on a first
        // run.
        info.mAccessToken = pref.getString(PREF_ACCESS_TOKEN, "");
        info.mRefreshToken = pref.getString(PREF_REFRESH_TOKEN, "");
        info.mExpirationDate = pref.getLong(PREF_EXPIRATION_DATE, 0);
        info.mUserId = pref.getString(PREF_USER_ID, "");
        return info;
    }

    static MCSMailRuAuthInfo fromSuccessUrl(String successUrl)
    {
        /*
         * Параметры refresh_token, expires_in, x_mailru_vid и access_token
         * приходят во фрагменте URL (после '#'), поэтому '#' заменяется на '?',
         * чтобы разобрать их как параметры запроса.
         */

        successUrl = successUrl.replace("#", "?");
        Uri uri = Uri.parse(successUrl);

        String refreshToken = uri.getQueryParameter("refresh_token");
        String expiresIn = uri.getQueryParameter("expires_in");
        String accessToken = uri.getQueryParameter("access_token");
        String userId = uri.getQueryParameter("x_mailru_vid");
        if (expiresIn == null) {
            // отказ пользователя или ошибка: в адресе нет токена
            return null;
        }

        // Seconds, not milliseconds, to match the unit of expires_in and of the check in
        // MCSMailRu.login.
        long currentDate = new Date().getTime() / 1000;
        // A non-numeric expires_in makes parseLong throw NumberFormatException.
        long exp = Long.parseLong(expiresIn);
        long expirationTime = currentDate + exp;

        final MCSMailRuAuthInfo info = new MCSMailRuAuthInfo();
        info.mAccessToken = accessToken;
        info.mRefreshToken = refreshToken;
        info.mExpirationDate = expirationTime;
        info.mUserId = userId;
        return info;
    }

    static MCSMailRuAuthInfo fromJSON(String json) throws JSONException
    {
        JSONObject obj = new JSONObject(json);

        // getString and getLong throw JSONException when any of the four keys is missing, so a
        // partial refresh response never produces an object.
        String refreshToken = obj.getString("refresh_token");
        long expiresIn = obj.getLong("expires_in");
        String accessToken = obj.getString("access_token");
        String userId = obj.getString("x_mailru_vid");

        long currentDate = new Date().getTime() / 1000;
        long expirationTime = currentDate + expiresIn;

        final MCSMailRuAuthInfo info = new MCSMailRuAuthInfo();
        info.mAccessToken = accessToken;
        info.mRefreshToken = refreshToken;
        info.mExpirationDate = expirationTime;
        info.mUserId = userId;
        return info;
    }
}

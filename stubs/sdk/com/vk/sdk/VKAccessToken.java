// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VKAccessToken {
    private static final String SDK_KEY = "VK_SDK_ACCESS_TOKEN";
    private static volatile VKAccessToken current;

    public String accessToken;
    public String userId;
    public String secret;
    /** Seconds; 0 -> never expires. */
    public int expiresIn;
    /** Epoch millis. */
    public long created = System.currentTimeMillis();

    /** The SDK keeps its token in the preferences: a new process reads it back. */
    public static VKAccessToken currentToken() {
        if (current == null && VKSdk.context != null)
            current = tokenFromSharedPreferences(VKSdk.context, SDK_KEY);
        return current;
    }

    /** Sets (and saves) the current token, null: none; the trackers are not told. */
    public static void replaceToken(VKAccessToken token) {
        current = token;
        if (token != null)
            token.saveTokenToSharedPreferences(VKSdk.context, SDK_KEY);
        else
            PreferenceManager.getDefaultSharedPreferences(VKSdk.context).edit().remove(SDK_KEY).apply();
    }

    boolean isExpired() {
        return expiresIn > 0 && created + expiresIn * 1000L < System.currentTimeMillis();
    }

    public void saveTokenToSharedPreferences(Context context, String tokenKey) {
        try {
            final String json = new JSONObject().put("access_token", accessToken).put("user_id", userId)
                    .put("secret", secret).put("expires_in", expiresIn).put("created", created).toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tokenKey, json).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static VKAccessToken tokenFromSharedPreferences(Context context, String tokenKey) {
        final String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(tokenKey, null);
        if (saved == null)
            return null;
        try {
            final JSONObject json = new JSONObject(saved);
            final VKAccessToken token = new VKAccessToken();
            token.accessToken = json.optString("access_token", null);
            token.userId = json.optString("user_id", null);
            token.secret = json.optString("secret", null);
            token.expiresIn = json.optInt("expires_in");
            token.created = json.optLong("created");
            return token;
        } catch (JSONException e) {
            return null;
        }
    }
}

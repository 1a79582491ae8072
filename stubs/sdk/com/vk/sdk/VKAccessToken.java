// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VKAccessToken {
    private static volatile VKAccessToken current;

    public String accessToken;
    public String userId;
    public String secret;
    /** Seconds; 0 -> never expires. */
    public int expiresIn;
    /** Epoch millis. */
    public long created = System.currentTimeMillis();

    public static VKAccessToken currentToken() {
        return current;
    }

    /** Sets the current token (null: none) and tells the trackers. */
    public static void replaceToken(VKAccessToken token) {
        final VKAccessToken old = current;
        current = token;
        VKAccessTokenTracker.notifyChanged(old, token);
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

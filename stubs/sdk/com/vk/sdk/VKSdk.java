// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.Arrays;

public class VKSdk {
    private static volatile int appId;
    static volatile Context context;

    /**
     * The apiVersion argument is dropped here, and this stub's requests send no version; the VK
     * SDK keeps it and sends it as the v parameter of every API request.
     */
    public static void customInitialize(Context context, int appId, String apiVersion) {
        VKSdk.context = context.getApplicationContext();
        VKSdk.appId = appId;
    }

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent(activity, VKServiceActivity.class).putExtra("client_id", appId)
                .putStringArrayListExtra("scope", new ArrayList<>(Arrays.asList(scope))), VKServiceActivity.REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VKServiceActivity.REQUEST_CODE)
            return false;
        final String accessToken = data != null ? data.getStringExtra(VKServiceActivity.EXTRA_TOKEN) : null;
        if (resultCode == Activity.RESULT_OK && accessToken != null) {
            final VKAccessToken token = new VKAccessToken();
            token.accessToken = accessToken;
            token.userId = data.getStringExtra(VKServiceActivity.EXTRA_USER_ID);
            token.secret = data.getStringExtra(VKServiceActivity.EXTRA_SECRET);
            token.expiresIn = data.getIntExtra(VKServiceActivity.EXTRA_EXPIRES_IN, 0);
            final VKAccessToken old = VKAccessToken.currentToken();
            VKAccessToken.replaceToken(token);
            new Handler(Looper.getMainLooper()).post(() -> VKAccessTokenTracker.notifyChanged(old, token));
            callback.onResult(token);
        } else {
            final VKError error = new VKError(VKError.VK_CANCELED);
            error.errorMessage = data != null ? data.getStringExtra(VKServiceActivity.EXTRA_ERROR) : null;
            callback.onError(error);
        }
        return true;
    }

    public static boolean isLoggedIn() {
        final VKAccessToken token = VKAccessToken.currentToken();
        return token != null && !token.isExpired();
    }

    /** Forgets the token; the trackers are not told. */
    public static void logout() {
        VKAccessToken.replaceToken(null);
    }
}

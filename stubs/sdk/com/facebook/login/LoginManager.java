// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /** A successful login result becomes the current access token. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(FacebookActivity.LOGIN_REQUEST, callback, data -> {
            final String permissions = data.getString(FacebookActivity.EXTRA_PERMISSIONS);
            final AccessToken token = new AccessToken(data.getString(FacebookActivity.EXTRA_TOKEN),
                    data.getString(FacebookActivity.EXTRA_USER_ID),
                    permissions != null ? Arrays.asList(permissions.split(",")) : Collections.<String>emptyList(),
                    new Date(data.getLong(FacebookActivity.EXTRA_EXPIRES, Long.MAX_VALUE)));
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult(token);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Does the same as the read call in this stub; the real SDK checks each permission and throws
     * a FacebookException when a read permission comes to the publish call or the reverse.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void logIn(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra("client_id", FacebookSdk.getApplicationId())
                .putExtra(FacebookActivity.EXTRA_PERMISSIONS, String.join(",", permissions)), FacebookActivity.LOGIN_REQUEST);
    }
}

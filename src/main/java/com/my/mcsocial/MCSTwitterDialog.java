/*
 * Runs the Twitter OAuth 1.0a login with twitter4j in the web login dialog. loadLoginPage fetches
 * a request token on a background thread, then loads its authorization URL on the main thread.
 * When the WebView reaches the callback URL, its oauth_verifier and the stored request token are
 * exchanged for an access token on another background thread. The result or error is stored, and
 * dismiss, posted to the main thread, reports it.
 */
package com.my.mcsocial;

import android.content.Context;
import android.net.Uri;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Вход в Twitter (OAuth 1.0a): request token, страница авторизации в WebView, обмен verifier
 * из callback URL на access token.
 */
class MCSTwitterDialog extends MCSWebLoginDialog<MCSTwitterAuthInfo> {
    private final Twitter mTwitter;
    /**
     * Written by loadLoginPage's background thread and needed for the verifier exchange; null
     * until that request succeeds.
     */
    private RequestToken mRequestToken;

    MCSTwitterDialog(Context context, String consumerKey, String consumerSecret, String callbackUrl) {
        super(context, callbackUrl);
        mTwitter = new TwitterFactory(new ConfigurationBuilder()
                .setOAuthConsumerKey(consumerKey)
                .setOAuthConsumerSecret(consumerSecret)
                .build()).getInstance();
    }

    MCSTwitterDialog setListener(LoginListener listener) {
        setLoginListener(listener);
        return this;
    }

    @Override
    void loadLoginPage() {
        MCSThreadUtil.invokeInBackground(() -> {
            try {
                mRequestToken = mTwitter.getOAuthRequestToken(mCallbackUrl);
                // Posted because the WebView is used on the main thread.
                mHandler.post(() -> mWebView.loadUrl(mRequestToken.getAuthorizationURL()));
            } catch (TwitterException ex) {
                mError = MCSocialException.fromTwitter(ex);
                mHandler.post(this::dismiss);
            }
        });
    }

    @Override
    void onCallbackUrl(String url) {
        final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
        // With no error set, dismiss reports MCSUserCancelException; this also covers a callback
        // that arrives before any request token was stored.
        if (verifier == null || mRequestToken == null) {
            dismiss(); // пользователь отказал в доступе
            return;
        }
        MCSThreadUtil.invokeInBackground(() -> {
            try {
                mResult = MCSTwitterAuthInfo.fromAccessToken(mTwitter.getOAuthAccessToken(mRequestToken, verifier));
            } catch (TwitterException ex) {
                mError = MCSocialException.fromTwitter(ex);
            }
            mHandler.post(this::dismiss);
        });
    }

    interface LoginListener extends Listener<MCSTwitterAuthInfo> {
    }
}

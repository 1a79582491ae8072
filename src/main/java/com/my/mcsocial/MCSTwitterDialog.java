package com.my.mcsocial;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Вход в Twitter (OAuth 1.0a): request token, страница авторизации в WebView, обмен verifier
 * из callback URL на access token.
 */
class MCSTwitterDialog extends Dialog {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Twitter mTwitter;
    private final String mCallbackUrl;
    private LoginListener mListener;
    private RequestToken mRequestToken;
    private MCSTwitterAuthInfo mAuthInfo;
    private MCSocialException mError;
    private WebView mWebView;

    MCSTwitterDialog(Context context, String consumerKey, String consumerSecret, String callbackUrl) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mCallbackUrl = callbackUrl;
        mTwitter = new TwitterFactory(new ConfigurationBuilder()
                .setOAuthConsumerKey(consumerKey)
                .setOAuthConsumerSecret(consumerSecret)
                .build()).getInstance();
    }

    MCSTwitterDialog setListener(LoginListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(getContext());
        mWebView.setWebViewClient(new WebClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        MCSUtils.setWebViewSavePassword(mWebView, false);
        setContentView(mWebView);
        requestToken();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        LoginListener listener = mListener;
        mListener = null;
        if (listener != null) {
            if (mAuthInfo != null) {
                listener.onSuccess(mAuthInfo);
            } else {
                listener.onError(mError != null ? mError : new MCSUserCancelException());
            }
        }
    }

    private void requestToken() {
        MCSThreadUtil.invokeInBackground(() -> {
            try {
                mRequestToken = mTwitter.getOAuthRequestToken(mCallbackUrl);
                mHandler.post(() -> mWebView.loadUrl(mRequestToken.getAuthorizationURL()));
            } catch (TwitterException ex) {
                mError = MCSocialException.fromTwitter(ex);
                mHandler.post(this::dismiss);
            }
        });
    }

    private void getAccessToken(String url) {
        final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
        if (verifier == null || mRequestToken == null) {
            dismiss(); // пользователь отказал в доступе
            return;
        }
        MCSThreadUtil.invokeInBackground(() -> {
            try {
                mAuthInfo = MCSTwitterAuthInfo.fromAccessToken(mTwitter.getOAuthAccessToken(mRequestToken, verifier));
            } catch (TwitterException ex) {
                mError = MCSocialException.fromTwitter(ex);
            }
            mHandler.post(this::dismiss);
        });
    }

    interface LoginListener {
        void onSuccess(MCSTwitterAuthInfo authInfo);

        void onError(MCSocialException ex);
    }

    private class WebClient extends WebViewClient {
        private boolean mCallbackProcessed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return checkCallbackUrl(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if (!checkCallbackUrl(webView, url)) {
                super.onPageStarted(webView, url, favicon);
            }
        }

        private boolean checkCallbackUrl(WebView webView, String url) {
            if (mCallbackProcessed || !url.startsWith(mCallbackUrl)) {
                return false;
            }
            mCallbackProcessed = true;
            webView.loadUrl("about:blank");
            getAccessToken(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            if (!mCallbackProcessed) {
                mError = new MCSocialException(errorCode, description);
                dismiss();
            }
        }
    }
}

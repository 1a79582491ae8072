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

/**
 * Вход в My.com (OAuth 2.0, authorization code): страница входа в WebView, обмен кода на токены
 * с секретом клиента, затем идентификатор и имя пользователя.
 */
class MCSMyComDialog extends Dialog {
    private static final String AUTH_DOMAIN = "https://auth-ac.my.com";
    private static final String AUTHORIZE_URL = AUTH_DOMAIN + "/oauth2/authorize";
    private static final String TOKEN_URL = AUTH_DOMAIN + "/oauth2/token";
    private static final String USER_INFO_URL = AUTH_DOMAIN + "/oauth2/userinfo";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mClientId;
    private final String mClientSecret;
    private final String mRedirectUrl;
    private LoginListener mListener;
    private MCSMyComAuthInfo mAuthInfo;
    private MCSocialException mError;
    private WebView mWebView;

    MCSMyComDialog(Context context, String clientId, String clientSecret, String redirectUrl) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mClientId = clientId;
        mClientSecret = clientSecret;
        mRedirectUrl = redirectUrl;
    }

    MCSMyComDialog setListener(LoginListener listener) {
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
        mWebView.loadUrl(new MCSUrl(AUTHORIZE_URL)
                .addParam("client_id", mClientId)
                .addParam("response_type", "code")
                .addParam("redirect_uri", mRedirectUrl)
                .build());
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

    private void getAccessToken(String url) {
        Uri uri = Uri.parse(url);
        final String code = uri.getQueryParameter("code");
        if (code == null) {
            String error = uri.getQueryParameter("error");
            if (error != null && !"access_denied".equals(error)) {
                mError = new MCSocialException(-1, error);
            }
            dismiss();
            return;
        }
        MCSThreadUtil.invokeInBackground(() -> {
            try {
                long startTime = System.currentTimeMillis() / 1000L;
                MCSMyComAuthInfo authInfo = new MCSMyComAuthInfo();
                authInfo.setTokenInfo(MCSHttpRequest.post(new MCSUrl(TOKEN_URL)
                        .addParam("grant_type", "authorization_code")
                        .addParam("code", code)
                        .addParam("client_id", mClientId)
                        .addParam("client_secret", mClientSecret)
                        .addParam("redirect_uri", mRedirectUrl)
                        .build()), startTime);
                authInfo.setUserInfo(MCSHttpRequest.get(new MCSUrl(USER_INFO_URL)
                        .addParam("access_token", authInfo.accessToken())
                        .build()));
                mAuthInfo = authInfo;
            } catch (Exception ex) {
                mError = new MCSocialException("Не удалось получить токен My.com", ex);
            }
            mHandler.post(this::dismiss);
        });
    }

    interface LoginListener {
        void onSuccess(MCSMyComAuthInfo authInfo);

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
            if (mCallbackProcessed || !url.startsWith(mRedirectUrl)) {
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

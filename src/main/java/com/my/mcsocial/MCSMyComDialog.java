/*
 * Runs the My.com OAuth 2.0 authorization-code login in the web login dialog: loadLoginPage opens
 * the authorize page, and when the WebView reaches the redirect URL, onCallbackUrl takes the code.
 * A background thread posts the code with the client secret to the token endpoint and then fetches
 * user info with the access token, both into one MCSMyComAuthInfo. The outcome goes to mResult or
 * mError, and dismiss, posted to the main thread, reports it to the listener.
 */
package com.my.mcsocial;

import android.content.Context;
import android.net.Uri;

/**
 * Вход в My.com (OAuth 2.0, authorization code): страница входа в WebView, обмен кода на токены
 * с секретом клиента, затем идентификатор и имя пользователя.
 */
class MCSMyComDialog extends MCSWebLoginDialog<MCSMyComAuthInfo> {
    private static final String AUTH_DOMAIN = "https://auth-ac.my.com";
    private static final String AUTHORIZE_URL = AUTH_DOMAIN + "/oauth2/authorize";
    private static final String TOKEN_URL = AUTH_DOMAIN + "/oauth2/token";
    private static final String USER_INFO_URL = AUTH_DOMAIN + "/oauth2/userinfo";

    private final String mClientId;
    private final String mClientSecret;

    MCSMyComDialog(Context context, String clientId, String clientSecret, String redirectUrl) {
        super(context, redirectUrl);
        mClientId = clientId;
        mClientSecret = clientSecret;
    }

    /**
     * Returns this so creating the dialog and setting its listener can be chained.
     */
    MCSMyComDialog setListener(LoginListener listener) {
        setLoginListener(listener);
        return this;
    }

    @Override
    void loadLoginPage() {
        // build() URL-encodes each value; the redirect URI here must match the one sent with the
        // token request, as OAuth 2.0 requires.
        mWebView.loadUrl(new MCSUrl(AUTHORIZE_URL)
                .addParam("client_id", mClientId)
                .addParam("response_type", "code")
                .addParam("redirect_uri", mCallbackUrl)
                .build());
    }

    @Override
    void onCallbackUrl(String url) {
        Uri uri = Uri.parse(url);
        final String code = uri.getQueryParameter("code");
        if (code == null) {
            String error = uri.getQueryParameter("error");
            // access_denied is the user's refusal: no error is set, so dismiss reports
            // MCSUserCancelException, as it also does for a redirect with neither code nor error.
            if (error != null && !"access_denied".equals(error)) {
                mError = new MCSocialException(-1, error);
            }
            dismiss();
            return;
        }
        // Both requests block, so they run off the main thread; the dialog stays open until the
        // posted dismiss.
        MCSThreadUtil.invokeInBackground(() -> {
            try {
                // Seconds at the moment before the token request, handed to setTokenInfo with the
                // response.
                long startTime = System.currentTimeMillis() / 1000L;
                MCSMyComAuthInfo authInfo = new MCSMyComAuthInfo();
                authInfo.setTokenInfo(MCSHttpRequest.post(new MCSUrl(TOKEN_URL)
                        .addParam("grant_type", "authorization_code")
                        .addParam("code", code)
                        .addParam("client_id", mClientId)
                        .addParam("client_secret", mClientSecret)
                        .addParam("redirect_uri", mCallbackUrl)
                        .build()), startTime);
                // Needs the access token that setTokenInfo took from the token response, so the
                // two requests must stay in this order.
                authInfo.setUserInfo(MCSHttpRequest.get(new MCSUrl(USER_INFO_URL)
                        .addParam("access_token", authInfo.accessToken())
                        .build()));
                mResult = authInfo;
            } catch (Exception ex) {
                mError = new MCSocialException("Не удалось получить токен My.com", ex);
            }
            // dismiss closes the dialog and calls the listener, so it is posted to the main-thread
            // handler.
            mHandler.post(this::dismiss);
        });
    }

    interface LoginListener extends Listener<MCSMyComAuthInfo> {
    }
}

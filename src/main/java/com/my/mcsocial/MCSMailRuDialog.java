/*
 * Shows a full-window dialog hosting a WebView that runs an OAuth implicit-grant login. onCreate
 * builds the layout, then requestToken loads the authorize URL with this client id. The inner
 * WebClient watches each navigation for the callback URL. The first match hands the URL to
 * getAccessToken, which parses it into mAuthInfo and dismisses; a page-load error stores mError
 * instead. dismiss is the single exit that reports to the listener, choosing success, the stored
 * error or a user-cancel error, and then drops the listener so it is told at most once.
 */
package com.my.mcsocial;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

class MCSMailRuDialog extends Dialog {
    private static final String AUTHORIZE_DOMAIN = "https://connect.pelraro.ru";
    private static final String AUTHORIZE_URL = AUTHORIZE_DOMAIN + "/oauth/authorize";
    /**
     * Redirect target the server is asked to send the token to; any page whose URL begins with
     * this string is treated as the login result rather than shown.
     */
    private static final String CALLBACK_URL = "http://connect.pelraro.ru/oauth/success.html";

    /**
     * Shared layout params that make the WebView fill the padded container.
     */
    private static final LinearLayout.LayoutParams MATCH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    private final String mClientId;
    private LoginListener mListener;
    private MCSMailRuAuthInfo mAuthInfo;
    /**
     * Set only by a WebView load error; when dismiss finds neither this nor mAuthInfo, it falls
     * back to a user-cancel error.
     */
    private MCSocialException mError;
    private WebView mWebView;
    private OrientationEventListener mOrientationListener;

    public MCSMailRuDialog(Context context, String clientId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mClientId = clientId;
    }

    @SuppressWarnings("UnusedDeclaration")
    MCSMailRuDialog setListener(LoginListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // The WebView must exist before requestToken runs at the end of this method, since that
        // call loads into mWebView.
        setUpWebView(content);
        calculatePadding(content);
        setContentView(content);
        // Recomputes padding whenever the sensor reports an orientation change, so the inset
        // follows the new width and height; disabled again in dismiss.
        mOrientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int i) {
                calculatePadding(content);
            }
        };
        mOrientationListener.enable();

        requestToken();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        mWebView.stopLoading();
        // Stops sensor updates that would otherwise keep calling calculatePadding after the dialog
        // is gone.
        mOrientationListener.disable();

        // Clearing mListener after reporting means a second dismiss, for instance a load error
        // arriving after the callback was handled, notifies nothing.
        if (mListener != null) {
            if (mAuthInfo != null) {
                mListener.onSuccess(mAuthInfo);
            } else {
                if (mError == null) {
                    mError = new MCSUserCancelException();
                }
                mListener.onError(mError);
            }
            mListener = null;
        }
    }

    private void calculatePadding(View content) {
        Point size = MCSUtils.getDisplaySize(getWindow().getWindowManager().getDefaultDisplay());

        // Portrait uses 5% of the width on all four sides; landscape uses 5% of the height
        // horizontally and 1% vertically. Example: 1080x1920 gives 54 px on each side, and
        // 1920x1080 gives 54 px left and right and 10 px top and bottom (10.8 truncated).
        if (size.y > size.x) {
            int padding = (int) (size.x * 0.05);
            content.setPadding(padding, padding, padding, padding);
        } else {
            int paddingHorizontal = (int) (size.y * 0.05);
            int paddingVertical = (int) (size.y * 0.01);
            content.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        }

    }

    private void requestToken() {
        MCSUrl url = new MCSUrl(AUTHORIZE_URL);
        // Asks for the access token directly in the redirect (response_type token), with the
        // mobile page layout and the two listed scopes.
        url.addParam("client_id", mClientId)
                .addParam("response_type", "token")
                .addParam("redirect_uri", CALLBACK_URL)
                .addParam("display", "mobile").addParam("scope", "stream guestbook");

        mWebView.loadUrl(url.build());
    }

    private void getAccessToken(String url) {
        // If parsing yields null, dismiss reports a user-cancel error instead of success.
        mAuthInfo = MCSMailRuAuthInfo.fromSuccessUrl(url);
        dismiss();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(ViewGroup parent) {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        MCSUtils.setWebViewSavePassword(mWebView, false);
        mWebView.setLayoutParams(MATCH);
        parent.addView(mWebView);
    }

    /**
     * Expires the cookies for the authorize domain by rewriting each cookie name with an empty
     * value. Example: "a=1; b=2" leads to setCookie calls with "a=" and "b=". createInstance comes
     * first because CookieSyncManager.getInstance requires it before the final sync.
     */
    static void clearCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(AUTHORIZE_DOMAIN);
        if (cookies != null && cookies.length() > 0) {
            String[] cookiesArray = cookies.split(";");
            for (String cookie : cookiesArray) {
                String[] pair = cookie.split("=");
                cookieManager.setCookie(AUTHORIZE_DOMAIN, pair[0].trim() + "=");
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    interface LoginListener {
        void onSuccess(MCSMailRuAuthInfo authInfo);

        void onError(MCSocialException ex);
    }

    private class WebClient extends WebViewClient {
        /**
         * Guards against handling the callback twice, since the same URL can reach both
         * shouldOverrideUrlLoading and onPageStarted.
         */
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
            boolean callbackUrl;
            // On the first callback URL, the WebView is sent to about:blank so the callback page
            // itself is not rendered, and then the token is extracted. Returning true also tells
            // shouldOverrideUrlLoading that the navigation was consumed.
            if (!mCallbackProcessed && url.startsWith(CALLBACK_URL)) {
                mCallbackProcessed = true;
                webView.loadUrl("about:blank");
                getAccessToken(url);
                callbackUrl = true;
            } else {
                callbackUrl = false;
            }
            return callbackUrl;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Any load error ends the login: the error replaces whatever auth info was parsed, so
            // the listener gets onError.
            mError = new MCSocialException(errorCode, description);
            mAuthInfo = null;
            dismiss();
        }
    }
}

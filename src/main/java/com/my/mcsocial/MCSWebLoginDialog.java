/*
 * Base dialog for logging in through a network's page in a full-screen WebView. onCreate builds
 * the WebView and calls loadLoginPage; WebClient watches each URL, and the first that starts with
 * the callback URL blanks the page and is handed once to onCallbackUrl. Subclasses set mResult or
 * mError and call dismiss, which gives the listener one outcome: the result if set, else the
 * error, else MCSUserCancelException. A load error before the callback also ends the dialog with
 * that error.
 */
package com.my.mcsocial;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Вход через страницу сети в WebView, как MCSMailRuDialog: когда страница приходит на callback URL,
 * наследник получает из него результат (mResult) или ошибку (mError) и закрывает диалог.
 * Закрытие без результата и ошибки - отмена.
 */
abstract class MCSWebLoginDialog<T> extends Dialog {
    interface Listener<T> {
        void onSuccess(T result);

        void onError(MCSocialException ex);
    }

    /**
     * Main-thread handler that subclasses use to bring background work back before touching the
     * WebView or dismissing.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    final String mCallbackUrl;
    /**
     * Cleared in dismiss, so the listener hears only one outcome even if dismiss runs again.
     */
    private Listener<T> mListener;
    T mResult;
    MCSocialException mError;
    WebView mWebView;

    MCSWebLoginDialog(Context context, String callbackUrl) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mCallbackUrl = callbackUrl;
    }

    void setLoginListener(Listener<T> listener) {
        mListener = listener;
    }

    /** Открывает страницу входа в mWebView. */
    abstract void loadLoginPage();

    /** Страница пришла на callback URL. */
    abstract void onCallbackUrl(String url);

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
        // Runs last, once mWebView exists, since subclasses load into it.
        loadLoginPage();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        Listener<T> listener = mListener;
        mListener = null;
        if (listener != null) {
            // A result wins when both a result and an error are set.
            if (mResult != null) {
                listener.onSuccess(mResult);
            } else {
                listener.onError(mError != null ? mError : new MCSUserCancelException());
            }
        }
    }

    private class WebClient extends WebViewClient {
        private boolean mCallbackProcessed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return checkCallbackUrl(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // The same check runs at page start; mCallbackProcessed makes whichever hook sees the
            // callback URL first the only one to handle it.
            if (!checkCallbackUrl(webView, url)) {
                super.onPageStarted(webView, url, favicon);
            }
        }

        private boolean checkCallbackUrl(WebView webView, String url) {
            if (mCallbackProcessed || !url.startsWith(mCallbackUrl)) {
                return false;
            }
            mCallbackProcessed = true;
            // The callback URL is not left to load; the WebView shows a blank page instead.
            webView.loadUrl("about:blank");
            onCallbackUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Once the callback is taken, load errors are ignored, so a failing callback page
            // cannot override the subclass's outcome.
            if (!mCallbackProcessed) {
                mError = new MCSocialException(errorCode, description);
                dismiss();
            }
        }
    }
}

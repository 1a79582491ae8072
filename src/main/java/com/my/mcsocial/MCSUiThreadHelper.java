/*
 * Delivers the outcomes of a social network's operations to callbacks on the main thread: each
 * invoke method wraps the call in a Runnable posted to a main-looper Handler, passing the MCSocial
 * given at construction as the first argument. Success methods pass the result on, and every error
 * method goes through invokeError. Because it is posted, the callback runs later and never inside
 * the invoke call, even when that call is already on the main thread.
 */
package com.my.mcsocial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Вызывает колбэки соцсети в главном потоке.
 */
class MCSUiThreadHelper {
    /**
     * Bound to the main looper, whichever thread creates the helper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MCSocial mNetwork;

    MCSUiThreadHelper(Context context, MCSocial network) {
        mNetwork = network;
    }

    void invokeCustom(Runnable runnable) {
        // Posted runnables run in the order posted, so callbacks keep the order of their invoke
        // calls.
        mHandler.post(runnable);
    }

    void invokeLoginSuccess(final MCSocial.LoginCallback callback) {
        invokeCustom(() -> callback.onSuccess(mNetwork));
    }

    void invokeLoginError(MCSocial.LoginCallback callback, MCSocialException ex) {
        invokeError(callback, ex);
    }

    void invokeUserSuccess(final MCSocial.UserCallback callback, final MCSUser user) {
        invokeCustom(() -> callback.onSuccess(mNetwork, user));
    }

    void invokeUserError(MCSocial.UserCallback callback, MCSocialException ex) {
        invokeError(callback, ex);
    }

    void invokeUserListSuccess(final MCSocial.UserListCallback callback, final List<MCSUser> users) {
        invokeCustom(() -> callback.onSuccess(mNetwork, users));
    }

    void invokeUserListError(MCSocial.UserListCallback callback, MCSocialException ex) {
        invokeError(callback, ex);
    }

    void invokeUserIdsSuccess(final MCSocial.UserIdsCallback callback, final List<String> ids) {
        invokeCustom(() -> callback.onSuccess(mNetwork, ids));
    }

    void invokeUserIdsError(MCSocial.UserIdsCallback callback, MCSocialException ex) {
        invokeError(callback, ex);
    }

    void invokePostSuccess(final MCSocial.PostOnWallCallback callback, final MCSPost post) {
        invokeCustom(() -> callback.onSuccess(mNetwork, post));
    }

    void invokePostError(MCSocial.PostOnWallCallback callback, MCSocialException ex) {
        invokeError(callback, ex);
    }

    void invokeInviteSuccess(final MCSocial.InviteCallback callback, final MCSInvite invite) {
        invokeCustom(() -> callback.onSuccess(mNetwork, invite));
    }

    void invokeInviteError(MCSocial.InviteCallback callback, MCSocialException ex) {
        invokeError(callback, ex);
    }

    /**
     * All error variants end here, as each callback type is passed in as a MCSocial.ErrorCallback.
     */
    private void invokeError(final MCSocial.ErrorCallback callback, final MCSocialException ex) {
        invokeCustom(() -> callback.onError(mNetwork, ex));
    }
}

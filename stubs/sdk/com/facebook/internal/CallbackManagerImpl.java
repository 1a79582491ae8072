// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** Hands an activity result to the callback registered for its request code. */
public final class CallbackManagerImpl implements CallbackManager {
    private final Map<Integer, BiConsumer<Integer, Intent>> callbacks = new HashMap<>();

    /** Error extra -> onError; RESULT_OK -> onSuccess(result of the extras); else onCancel. */
    public <R> void registerCallback(int requestCode, final FacebookCallback<R> callback, final Function<Bundle, R> result) {
        callbacks.put(requestCode, (resultCode, data) -> {
            final Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
            final String error = extras.getString(FacebookActivity.EXTRA_ERROR);
            if (error != null)
                callback.onError(new FacebookException(error));
            else if (resultCode == Activity.RESULT_OK)
                callback.onSuccess(result.apply(extras));
            else
                callback.onCancel();
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        final BiConsumer<Integer, Intent> callback = callbacks.get(requestCode);
        if (callback != null)
            callback.accept(resultCode, data);
        return callback != null;
    }
}

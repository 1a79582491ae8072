// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareModel;

/** A dialog starts FacebookActivity for result, with the content's fields as extras. */
public abstract class FacebookDialogBase<CONTENT extends ShareModel, RESULT> {
    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    protected abstract RESULT result(Bundle data);

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, callback, this::result);
    }

    public boolean canShow(CONTENT content) {
        return true;
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).putExtras(content.toBundle()), requestCode);
    }
}

// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
    public AppInviteDialog(Activity activity) {
        super(activity, FacebookActivity.APP_INVITE_REQUEST);
    }

    @Override
    protected Result result(Bundle data) {
        return new Result(data);
    }

    public static final class Result {
        private final Bundle data;

        private Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}

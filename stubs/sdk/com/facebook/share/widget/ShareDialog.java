// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog extends FacebookDialogBase<ShareContent<?, ?>, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity, FacebookActivity.SHARE_REQUEST);
    }

    @Override
    protected Sharer.Result result(Bundle data) {
        return new Sharer.Result(data.getString(FacebookActivity.EXTRA_POST_ID));
    }
}

// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
        super(activity, FacebookActivity.GAME_REQUEST_REQUEST);
    }

    @Override
    protected Result result(Bundle data) {
        final List<String> to = new ArrayList<>();
        String id;
        while ((id = data.getString("to[" + to.size() + "]")) != null)
            to.add(id);
        return new Result(data.getString(FacebookActivity.EXTRA_REQUEST), to);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        private Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }
}

// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphAction extends ShareModel {
    private ShareOpenGraphAction(Bundle params) {
        super(params);
    }

    public static final class Builder {
        private final Bundle params = new Bundle();

        public Builder setActionType(String actionType) {
            params.putString("og:type", actionType);
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            params.putBundle(key, object.toBundle());
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(params);
        }
    }
}

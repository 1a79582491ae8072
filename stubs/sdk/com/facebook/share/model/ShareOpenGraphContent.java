// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphContent extends ShareContent<ShareOpenGraphContent, ShareOpenGraphContent.Builder> {
    private ShareOpenGraphContent(Bundle params) {
        super(params);
    }

    public static final class Builder {
        private final Bundle params = new Bundle();

        public Builder setAction(ShareOpenGraphAction action) {
            params.putBundle("action", action.toBundle());
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(params);
        }
    }
}

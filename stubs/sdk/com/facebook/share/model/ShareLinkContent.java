// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    private ShareLinkContent(Bundle params) {
        super(params);
    }

    public static final class Builder {
        private final Bundle params = new Bundle();

        public Builder setContentDescription(String description) {
            params.putString("description", description);
            return this;
        }

        public Builder setContentTitle(String title) {
            params.putString("title", title);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            params.putString("link", url.toString());
            return this;
        }

        public Builder setImageUrl(Uri url) {
            params.putString("picture", url.toString());
            return this;
        }

        public Builder setPeopleIds(List<String> peopleIds) {
            // A null list throws a NullPointerException here, as a null Uri does in the two
            // setters above; the real builder stores null.
            params.putStringArrayList("to", new ArrayList<>(peopleIds));
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(params);
        }
    }
}

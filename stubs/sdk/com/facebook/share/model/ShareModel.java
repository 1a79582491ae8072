// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.share.model;

import android.os.Bundle;

/** A model keeps its fields in a Bundle, which a dialog passes as its activity's extras. */
public abstract class ShareModel {
    private final Bundle params;

    ShareModel(Bundle params) {
        this.params = params;
    }

    public Bundle toBundle() {
        return params;
    }
}

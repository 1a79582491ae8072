// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent<P, E> extends ShareModel {
    ShareContent(Bundle params) {
        super(params);
    }
}

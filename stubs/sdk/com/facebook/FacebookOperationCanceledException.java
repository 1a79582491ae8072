// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}

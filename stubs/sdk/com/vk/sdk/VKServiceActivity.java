// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk;

import android.app.Activity;

/**
 * The activity that VKSdk.login starts for result (extras "client_id", "scope"). Result: RESULT_OK with
 * EXTRA_TOKEN -> the new current token; anything else -> VKError VK_CANCELED (errorMessage = EXTRA_ERROR).
 */
public class VKServiceActivity extends Activity {
    public static final int REQUEST_CODE = 0xf228;

    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SECRET = "secret";
    /** Lifetime in seconds (int); 0 or absent -> never expires. */
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_ERROR = "error";
}

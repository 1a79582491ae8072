// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook;

import android.app.Activity;

/**
 * The activity that login and the dialogs start for result. The result Intent's extras decide:
 * EXTRA_ERROR -> onError; else RESULT_OK -> onSuccess; else onCancel.
 */
public class FacebookActivity extends Activity {
    public static final int LOGIN_REQUEST = 64206;
    public static final int SHARE_REQUEST = 64207;
    public static final int GAME_REQUEST_REQUEST = 64210;
    public static final int APP_INVITE_REQUEST = 64213;

    /** Login request: "client_id" (app id) and EXTRA_PERMISSIONS; login result: the token's fields. */
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    /** Expiry time, epoch millis (long); absent -> never expires. */
    public static final String EXTRA_EXPIRES = "expires";
    /** Permissions, joined by commas. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ERROR = "error";
    /** Share dialog result. */
    public static final String EXTRA_POST_ID = "post_id";
    /** Game request and app invite results: "request" (id) and "to[0]", "to[1]", ... (recipients). */
    public static final String EXTRA_REQUEST = "request";
}

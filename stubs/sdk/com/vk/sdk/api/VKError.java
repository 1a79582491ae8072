// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk.api;

/** VK_API_ERROR: apiError holds the API's error_code / error_msg; VK_REQUEST_HTTP_FAILED: httpError the cause. */
public class VKError {
    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;
    public static final int VK_REQUEST_HTTP_FAILED = -105;

    public int errorCode;
    public String errorMessage;
    public String errorReason;
    public VKError apiError;
    public Exception httpError;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }
}

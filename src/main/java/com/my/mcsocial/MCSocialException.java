/*
 * Wraps failures from the Facebook, Twitter, VK and Mail.Ru APIs in one checked exception that
 * carries a numeric code, a text description and the underlying cause. The static factories map
 * each SDK's error shape onto a chain of constructors, which uses -1 when no code is known.
 */
package com.my.mcsocial;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.vk.sdk.api.VKError;

import org.json.JSONObject;

import twitter4j.TwitterException;

public class MCSocialException extends Exception {
    private final int mCode;
    private final String mDescription;
    /**
     * The cause is stored here rather than passed to the superclass, so callers read it through
     * getReason and getCause returns null.
     */
    private final Exception mReason;

    MCSocialException() {
        this(-1, "", null);
    }

    MCSocialException(Exception reason) {
        this(-1, reason.getMessage(), reason);
    }

    MCSocialException(int code, String description) {
        this(code, description, null);
    }

    MCSocialException(String description, Exception reason) {
        this(-1, description, reason);
    }

    MCSocialException(int code, String description, Exception reason) {
        mCode = code;
        mDescription = description;
        mReason = reason;
    }

    /**
     * Returning the description here also makes toString show it.
     */
    @Override
    public String getMessage() {
        return getDescription();
    }

    public Exception getReason() {
        return mReason;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getCode() {
        return mCode;
    }

    static MCSocialException fromTwitter(TwitterException te) {
        // Twitter's own error message is preferred, with the exception message used when it is
        // null.
        String s = te.getErrorMessage() != null ? te.getErrorMessage() : te.getMessage();
        return new MCSocialException(te.getErrorCode(), s, te);
    }

    static MCSocialException fromFacebook(FacebookRequestError error) {
        return new MCSocialException(error.getErrorCode(), error.getErrorMessage(), error.getException());
    }

    static MCSocialException fromFacebook(FacebookException exception) {
        return new MCSocialException(exception);
    }

    static MCSocialException fromVKontakte(VKError error) {
        // VK API errors take their code and message from apiError and wrap errorReason in a new
        // Exception. Every other kind of VK error uses the top-level code, message and httpError.
        if (error.errorCode == VKError.VK_API_ERROR && error.apiError != null) {
            return new MCSocialException(
                    error.apiError.errorCode,
                    error.apiError.errorMessage,
                    new Exception(error.apiError.errorReason));
        } else {
            return new MCSocialException(error.errorCode, error.errorMessage, error.httpError);
        }
    }

	static MCSocialException fromMailRu(JSONObject response) {  // {"error":{"error_code":22,"error_msg":"Database error"}}

		// A response with no "error" object gives code -1 and a fixed Russian-language message. A
		// missing error_code reads as 0 and a missing error_msg reads as "".
		JSONObject error = response.optJSONObject("error");

		MCSocialException e;
		if (error == null) {
			e = new MCSocialException(-1,
					"Неизвестная ошибка или неожиданный ответ от сервера"
			);
		} else {
			int code = error.optInt("error_code");
			String msg = error.optString("error_msg");
			e = new MCSocialException(code, msg);
		}

		return e;
	}
}

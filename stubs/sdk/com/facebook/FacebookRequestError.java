// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook;

public final class FacebookRequestError {
    private final int requestStatusCode;
    private final int errorCode;
    private final String errorMessage;
    private final FacebookException exception;

    FacebookRequestError(int requestStatusCode, int errorCode, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        // Always a plain FacebookException carrying the error message here; the real SDK builds a
        // FacebookServiceException that holds this error.
        this.exception = new FacebookException(errorMessage);
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public FacebookException getException() {
        return exception;
    }
}

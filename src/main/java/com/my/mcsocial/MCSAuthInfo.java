/*
 * Immutable holder of a social login result: the network id, access token, token secret and
 * expiration date, set once by the package-private constructor and exposed through getters.
 */
package com.my.mcsocial;

public class MCSAuthInfo {
    private final int mSocialId;
    private final String mAccessToken;
    private final String mTokenSecret;
    private final long mExpirationDate;

    MCSAuthInfo(int socialId, String accessToken, String tokenSecret, long expirationDate) {
        mSocialId = socialId;
        mAccessToken = accessToken;
        mTokenSecret = tokenSecret;
        mExpirationDate = expirationDate;
    }

    public int socialId() {
        return mSocialId;
    }

    public String accessToken() {
        return mAccessToken;
    }

    public String tokenSecret() {
        return mTokenSecret;
    }

    public long expirationDate() {
        return mExpirationDate;
    }
}

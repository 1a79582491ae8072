// Stand-in for Google Play services (Api): not the real SDK.
package com.google.android.gms.common.api;

/** An API a client is built with; O is its options type. */
public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}

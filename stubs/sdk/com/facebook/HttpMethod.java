// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}

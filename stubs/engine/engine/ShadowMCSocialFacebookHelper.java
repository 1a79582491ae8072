// Stand-in for the C++ game (libgame.so): MCSocialFacebookHelper's native methods.
package engine;

import com.my.mcsocial.MCSocialFacebookHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MCSocialFacebookHelper.class)
public class ShadowMCSocialFacebookHelper {
    @Implementation
    protected static void onGiftRequestSuccess(String requestId) {
        NativeCalls.record("onGiftRequestSuccess", requestId);
    }

    @Implementation
    protected static void onGiftRequestError(String error) {
        NativeCalls.record("onGiftRequestError", error);
    }

    @Implementation
    protected static void onCheckRequestsSuccess(String requestIds) {
        NativeCalls.record("onCheckRequestsSuccess", requestIds);
    }

    @Implementation
    protected static void onCheckRequestsError(String error) {
        NativeCalls.record("onCheckRequestsError", error);
    }

    @Implementation
    protected static void onDeleteRequestSuccess(String requestId) {
        NativeCalls.record("onDeleteRequestSuccess", requestId);
    }

    @Implementation
    protected static void onDeleteRequestError(String error) {
        NativeCalls.record("onDeleteRequestError", error);
    }
}

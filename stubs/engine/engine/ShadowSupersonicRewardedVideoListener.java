// Stand-in for the C++ game (libgame.so): SupersonicRewardedVideoListener's native methods.
package engine;

import com.my.juggernautwars.SupersonicRewardedVideoListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SupersonicRewardedVideoListener.class)
public class ShadowSupersonicRewardedVideoListener {
    @Implementation
    protected static void onVideoAdEnded(boolean needReward) {
        NativeCalls.record("onVideoAdEnded", needReward);
    }

    @Implementation
    protected static void onVideoAdError(int errorCode, String errorMessage) {
        NativeCalls.record("onVideoAdError", errorCode, errorMessage);
    }
}

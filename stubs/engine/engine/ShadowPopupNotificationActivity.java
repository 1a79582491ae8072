// Stand-in for the C++ game (libgame.so): PopupNotificationActivity's native methods.
package engine;

import com.my.juggernautwars.PopupNotificationActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(PopupNotificationActivity.class)
public class ShadowPopupNotificationActivity extends ShadowActivity {
    @Implementation
    protected static void onQuickReply(String text, String params) {
        NativeCalls.record("onQuickReply", text, params);
    }
}

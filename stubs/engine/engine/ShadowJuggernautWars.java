// Stand-in for the C++ game (libgame.so): JuggernautWars' native methods.
package engine;

import com.my.juggernautwars.JuggernautWars;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(JuggernautWars.class)
public class ShadowJuggernautWars extends ShadowActivity {
    @Implementation
    protected static void nativeCheckLibrary() {
        NativeCalls.record("nativeCheckLibrary");
        if (!Cocos2dxActivity.isNativeLibraryLoaded())
            throw new UnsatisfiedLinkError("No implementation found for nativeCheckLibrary: libgame.so is not loaded");
    }
}

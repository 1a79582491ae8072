// Stand-in for the C++ game (libgame.so): NativeKeyboardDlg's native methods.
package engine;

import com.my.juggernautwars.NativeKeyboardDlg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeKeyboardDlg.class)
public class ShadowNativeKeyboardDlg {
    @Implementation
    protected static void onTextChanged(String text) {
        NativeCalls.record("onTextChanged", text);
    }

    @Implementation
    protected static void onEditingFinished(String text) {
        NativeCalls.record("onEditingFinished", text);
    }

    @Implementation
    protected static void onKeyboardDialogClosed() {
        NativeCalls.record("onKeyboardDialogClosed");
    }

    @Implementation
    protected static void onKeyboardDidShow() {
        NativeCalls.record("onKeyboardDidShow");
    }

    @Implementation
    protected static void onKeyboardDidHide() {
        NativeCalls.record("onKeyboardDidHide");
    }

    @Implementation
    protected static void onKeyboardResized() {
        NativeCalls.record("onKeyboardResized");
    }
}

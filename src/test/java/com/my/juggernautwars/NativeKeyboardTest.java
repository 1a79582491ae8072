/*
 * Drives NativeKeyboardDlg the way the native engine calls it, and checks what reaches the engine
 * through NativeCalls. Each test starts from a freshly set-up JuggernautWars activity with the
 * recorded calls cleared. It then shows the keyboard dialog and idles the main looper so posted UI
 * work runs, before reading back the dialog's EditText, its layout and the recorded engine calls.
 * Keyboard movement is simulated by changing the default display's height and re-laying out the
 * first shown dialog, which is how showing, resizing and hiding are told apart.
 */
package com.my.juggernautwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import engine.NativeCalls;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

/** The game's native text input, driven as the C++ side does. */
@RunWith(RobolectricTestRunner.class)
public class NativeKeyboardTest {
    @Before
    public void startGame() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        // Cleared after setup, so engine calls made while the activity starts do not count in
        // assertions such as the exact all() list in the visible-frame test.
        NativeCalls.clear();
    }

    /**
     * Looks in the most recently shown dialog, so it only finds the keyboard field after show has
     * run and the looper has been idled.
     */
    private static EditText input() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.keyboard_input);
    }

    @Test
    public void chatInputReachesTheEngine() throws Exception {
        // show runs on its own thread, as a call from the native side would, and is joined so that
        // the idle below runs whatever it left for the main thread.
        Thread cpp = new Thread(() -> NativeKeyboardDlg.show(true, false, 0));
        cpp.start();
        cpp.join();
        ShadowLooper.idleMainLooper();
        assertTrue(NativeKeyboardDlg.isVisible() && NativeKeyboardDlg.isKeyboardVisible());
        EditText input = input();

        // The arguments are x, y, width and height. With y 100 and height 50, the field's centre
        // is expected at 100 + 50 / 2 = 125, checked as topMargin plus half the laid-out height
        // within 1 pixel.
        NativeKeyboardDlg.setRect(10, 100, 200, 50);
        ShadowLooper.idleMainLooper();
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) input.getLayoutParams();
        assertEquals(10f, input.getX(), 0);
        assertEquals(200, place.width);
        assertEquals(125, place.topMargin + input.getHeight() / 2f, 1);

        NativeKeyboardDlg.setText("hel");
        // Appending "lo" after setText("hel") reports the whole text, "hello", to the engine, not
        // just the appended part.
        input.append("lo");
        assertEquals("hello", NativeCalls.last("onTextChanged").arg(0));
        // The IME Done action and a typed newline each finish editing, giving two
        // onEditingFinished calls with "hello"; the newline is not kept in the field.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        input.append("\n");
        assertEquals("hello", input.getText().toString());
        assertEquals(2, NativeCalls.named("onEditingFinished").stream().filter(c -> c.arg(0).equals("hello")).count());
        // In this mode finishing does not close the dialog; hide does, and reports
        // onKeyboardDialogClosed.
        assertTrue(NativeKeyboardDlg.isVisible());

        NativeKeyboardDlg.hide();
        assertFalse(NativeKeyboardDlg.isVisible());
        assertNotNull(NativeCalls.last("onKeyboardDialogClosed"));
    }

    /** The window's visible frame (ShadowView reports the display's app size) as the soft keyboard moves it. */
    private static void visibleFrameHeight(int height) {
        // The display height becomes the window's visible frame height; the layout request and
        // idle let the dialog see the new size.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        ShadowDialog.getShownDialogs().get(0).getWindow().getDecorView().requestLayout(); // the pan dialog
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void visibleFrameTellsKeyboardShownResizedHidden() {
        NativeKeyboardDlg.show(true, false, 0);
        ShadowLooper.idleMainLooper();
        // The full frame is 470 pixels, and the keyboard height is 470 minus the current frame
        // height.
        assertEquals(470, KeyboardDialog.getVisibleFrame().height());
        visibleFrameHeight(370);
        // A 100-pixel drop (470 to 370) produces no engine call, so a change that small is not
        // taken as the keyboard showing.
        assertTrue(NativeCalls.all().isEmpty());
        visibleFrameHeight(270);
        // At 270 the keyboard counts as shown, with 470 - 270 = 200 pixels.
        assertEquals(200, NativeKeyboardDlg.getKBHeight(), 0);
        // A further drop to 250 (keyboard 220) counts as a resize, and going back to 470 as
        // hiding, which gives exactly the three calls below, in order.
        visibleFrameHeight(250);
        visibleFrameHeight(470);
        assertEquals(Arrays.asList("onKeyboardDidShow", "onKeyboardResized", "onKeyboardDidHide"),
                NativeCalls.all().stream().map(c -> c.method).collect(Collectors.toList()));
        assertFalse(NativeKeyboardDlg.isKeyboardVisible());
        assertEquals(0, NativeKeyboardDlg.getKBHeight(), 0);
        NativeKeyboardDlg.hide();
    }

    @Test
    public void plainInputKeepsMaxSymbolsIgnoresResizeAndSendCloses() {
        NativeKeyboardDlg.show(false, true, 0);
        // The limit is set before the text, so "one\ntwo" is cut to its first five characters,
        // "one\nt", which still spans two lines.
        NativeKeyboardDlg.setMaxSymbols(5);
        NativeKeyboardDlg.setText("one\ntwo");
        ShadowLooper.idleMainLooper();
        assertEquals(2, NativeKeyboardDlg.getLinesCount());
        // In this mode the drop to 270 still reports the keyboard shown, but the further drop to
        // 250 reports no resize.
        visibleFrameHeight(270);
        visibleFrameHeight(250);
        assertEquals(1, NativeCalls.named("onKeyboardDidShow").size());
        assertNull(NativeCalls.last("onKeyboardResized"));

        // Send finishes editing with the truncated text, then closes the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.keyboard_send).performClick();
        assertEquals("one\nt", NativeCalls.last("onEditingFinished").arg(0));
        assertFalse(NativeKeyboardDlg.isVisible());
        assertNotNull(NativeCalls.last("onKeyboardDialogClosed"));
    }

    @Test
    public void singleLineChatInputIsEditableText() {
        NativeKeyboardDlg.show(true, true, 0);
        ShadowLooper.idleMainLooper();
        // onCreateInputConnection fills the EditorInfo an IME would receive. Masking with
        // TYPE_MASK_CLASS keeps only the class bits, so flags such as multi-line do not affect the
        // check.
        EditorInfo ime = new EditorInfo();
        input().onCreateInputConnection(ime);
        assertEquals(InputType.TYPE_CLASS_TEXT, ime.inputType & InputType.TYPE_MASK_CLASS);
        NativeKeyboardDlg.hide();
    }
}

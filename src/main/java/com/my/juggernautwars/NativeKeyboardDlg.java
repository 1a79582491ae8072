/*
 * Static bridge between native game code and KeyboardDialog. Commands that change views run on the
 * main thread through invokeOnUiThread. Queries call KeyboardDialog's synchronized statics
 * directly on the caller's thread. The native methods are the callbacks KeyboardDialog uses to
 * report text, completion, closing and keyboard show, hide and resize. A dialog opens only against
 * a live, non-finishing JuggernautWars activity, whose root layout receives the touches the dialog
 * passes on.
 */
package com.my.juggernautwars;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import ru.pelraro.mrgservice.MRGService;

public class NativeKeyboardDlg {

    private static final String KEYBOARD_LAYOUT_TAG = "com.my.juggernautwars.KEYBOARD_LAYOUT";
    
    private NativeKeyboardDlg() {}
    
    /**
     * Ignored while a dialog is open; the dialog is always built with a cap of five lines.
     */
    static public void show( final boolean chat, final boolean singleLineWithNoSuggestions, final float fontSize) {
        
        invokeOnUiThread(new Runnable() {
            public void run() {
                if (!isVisible()) {
                    JuggernautWars gameActivity = getGameActivity();
                    if (null != gameActivity) {
                        KeyboardDialog.open(gameActivity, gameActivity.getRootLayout(), 5, chat, singleLineWithNoSuggestions, fontSize);
                    }
                }
            }
        });
    }

    static public void setMaxSymbols(final int count) {
        invokeOnUiThread(new Runnable() {
            public void run() {
                KeyboardDialog.setMaxSymbols(count);
            }
        });
    }
    
    static public void setRect(final float x, final float y, final float w, final float h) {
        invokeOnUiThread(new Runnable() {
            public void run() {
                KeyboardDialog.setRect(x, y, w, h);
            }
        });
    }
    
    static public void setText(final String text) {
        invokeOnUiThread(new Runnable() {
            public void run() {
                KeyboardDialog.setText(text);
            }
        });
    }
    
    static public int getLinesCount() {
        return KeyboardDialog.getLinesCount();
    }
    
    /**
     * Closes only when a game activity is current, although KeyboardDialog.close itself needs
     * none.
     */
    static public void hide() {
        invokeOnUiThread(new Runnable() {
            public void run() {
                JuggernautWars gameActivity = getGameActivity();
                if (null != gameActivity) {
                    KeyboardDialog.close();
                }
            }
        });
    }
    
    /**
     * Top of the pan dialog's visible frame, or zero when no pan dialog exists.
     */
    private static int getStatusBarHeight() {
        Rect r = KeyboardDialog.getVisibleFrame();
        return r.top;
    }
    
    private static void hideKeyboardOnly() {
        invokeOnUiThread(new Runnable() {
            public void run() {
                KeyboardDialog.hideKeyboardOnly();
            }
        });
    }
    
    /**
     * Below API 17 both DisplayMetrics stay unfilled, so both callers return zero.
     */
    private static void getSoftbuttonsbarMetrics(DisplayMetrics usableMetrics, DisplayMetrics realMetrics, Rect globalVisibleRect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getGameActivity().getWindowManager().getDefaultDisplay().getMetrics(usableMetrics); //display size without system decorations
            getGameActivity().getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics); //full display size
        }
        getGameActivity().getWindow().getDecorView().getGlobalVisibleRect(globalVisibleRect);
        Log.d("[JuggernautWars]", "getSoftbuttonsbarMetrics: globalVisibleRect " + globalVisibleRect);
    }

    /**
     * Soft-button bar height is real minus usable display height, but zero when the decor view
     * spans exactly the usable height. Example: real 1920, usable 1794 and decor height 1920 give
     * 126; decor height 1794 gives 0.
     */
    private static int getSoftbuttonsbarHeight() {
        
        DisplayMetrics usableM = new DisplayMetrics();
        DisplayMetrics realM = new DisplayMetrics();
        Rect gvr = new Rect();
        
        getSoftbuttonsbarMetrics(usableM, realM, gvr);
        
        int usableH = usableM.heightPixels;
        int realH = realM.heightPixels;
        int globalVisibleRH = gvr.height();
        
        return 
                usableH == globalVisibleRH 
                ? 0
                : realH > usableH 
                ? realH - usableH
                : 0;
    }
    
    /**
     * Same rule applied to widths, for a bar at the side.
     */
    private static int getSoftbuttonsbarWidth() {
        
        DisplayMetrics usableM = new DisplayMetrics();
        DisplayMetrics realM = new DisplayMetrics();
        Rect gvr = new Rect();
        
        getSoftbuttonsbarMetrics(usableM, realM, gvr);
        
        int usableWidth = usableM.widthPixels;
        int realWidth = realM.widthPixels;
        int globalVisibleRW = gvr.width();
        
        return 
                usableWidth == globalVisibleRW 
                ? 0
                : realWidth > usableWidth 
                ? realWidth - usableWidth
                : 0;
    }
    
    public static float getKBHeight() {
        
        if( !KeyboardDialog.isKeyboardVisible() ) {
            
            Log.d("[JuggernautWars]", "getKBHeight " + "ERROR, soft keyboard is not visible, but trying to get its height, returning 0");
            return 0;
        }
        
        Rect currRect = KeyboardDialog.getVisibleFrame();
        Rect prevRect = KeyboardDialog.getInitialVisibleFrame();
        
        int currH = currRect.height(); 
        int prevH = prevRect.height();
        
        // Equals initial bottom minus current bottom, since top plus height is the bottom edge.
        // Example: initial top 50, height 1870 (bottom 1920), and current top 50, height 1100
        // (bottom 1150), give 770.
        int kbHeight = prevH - currH - currRect.top + prevRect.top;
      
        Log.d("[JuggernautWars]", "NativeKeyboard: getKBHeight currRect " + currRect + ", prevRect " + prevRect + ", return " + kbHeight );
        
        return kbHeight;
    }
    
    static public boolean isKeyboardVisible() {
        return KeyboardDialog.isKeyboardVisible();
    }
    
    static public boolean isVisible() {
        return KeyboardDialog.isVisible();
    }
    
    /**
     * Null when there is no current activity, when it is finishing, or when it is not a
     * JuggernautWars.
     */
    private static JuggernautWars getGameActivity() {
        Activity activity = MRGService.instance().getCurrentActivity();
        activity = null != activity && !activity.isFinishing() && activity instanceof JuggernautWars
            ? activity
            : null;
        return (JuggernautWars) activity;
    }
    
    /**
     * On the main thread the work finishes before return; from any other thread it is posted and
     * runs later, so its effects are not visible at once.
     */
    private static void invokeOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }
    
    /**
     * Implemented in native code. KeyboardDialog sends text and editing completion through
     * MRGServiceCpp's thread helper, and keyboard and close events from the UI thread.
     */
    static native void onTextChanged(String text);
    static native void onEditingFinished(String text);
    static native void onKeyboardDialogClosed();
    static native void onKeyboardDidShow();
    static native void onKeyboardDidHide();
    static native void onKeyboardResized();
}

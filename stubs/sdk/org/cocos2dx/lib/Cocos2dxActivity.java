// Stand-in for cocos2d-x's Cocos2dxActivity: a root layout and a "loaded" engine library, no renderer.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static boolean sNativeLibraryLoaded = false;

    protected FrameLayout mFrameLayout = null;

    public static boolean isNativeLibraryLoaded() {
        return sNativeLibraryLoaded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sNativeLibraryLoaded = true;
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }
}

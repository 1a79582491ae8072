// Stand-in for cocos2d-x's Cocos2dxHelper: the writable path is the app's files folder.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static String sFileDirectory = "";

    static void init(Context context) {
        sFileDirectory = context.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sFileDirectory;
    }
}

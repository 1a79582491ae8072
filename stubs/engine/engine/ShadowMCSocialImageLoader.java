// Stand-in for the C++ game (libgame.so): MCSocialImageLoader's native methods.
package engine;

import com.my.mcsocial.MCSocialImageLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MCSocialImageLoader.class)
public class ShadowMCSocialImageLoader {
    @Implementation
    protected static void onImageDownloaded(int socialId, String url, String base64Data) {
        NativeCalls.record("onImageDownloaded", socialId, url, base64Data);
    }
}

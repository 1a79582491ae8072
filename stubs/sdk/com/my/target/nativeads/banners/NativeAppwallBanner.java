// Stand-in for myTarget's NativeAppwallBanner: an app-wall banner whose icon may hold a bitmap.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativeAppwallBanner {
    private final ImageData icon;

    public NativeAppwallBanner(ImageData icon) {
        this.icon = icon;
    }

    public ImageData getIcon() {
        return icon;
    }
}

// Stand-in for the myTarget SDK's NativeAppwallBanner (ad SDK): a banner whose icon may hold a bitmap.
package com.my.target.nativeads.banners;

import android.graphics.Bitmap;

public class NativeAppwallBanner {
    public static class ImageData {
        private final Bitmap bitmap;

        ImageData(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final ImageData icon;

    public NativeAppwallBanner(Bitmap iconBitmap) {
        icon = new ImageData(iconBitmap);
    }

    public ImageData getIcon() {
        return icon;
    }
}

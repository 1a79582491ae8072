// Stand-in for myTarget's ImageData: an image that may hold a loaded bitmap.
package com.my.target.common.models;

import android.graphics.Bitmap;

public class ImageData {
    private final Bitmap bitmap;

    public ImageData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

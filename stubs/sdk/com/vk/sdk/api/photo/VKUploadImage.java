// Stand-in for the VK Android SDK (sign-in service): not the real SDK.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
    public final Bitmap mImageData;
    public final VKImageParameters mParameters;

    public VKUploadImage(Bitmap data, VKImageParameters params) {
        mImageData = data;
        mParameters = params;
    }
}

// Stand-in for Google Play services (ImageManager): not the real SDK.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/** Loads an image (http/https over HTTP, other URIs through the content resolver) on a background thread. */
public final class ImageManager {
    private final Context mContext;

    private ImageManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    /**
     * Every call opens and decodes the image anew on a fresh thread; the real manager keeps loaded
     * images in a memory cache.
     */
    public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                String scheme = uri.getScheme();
                try (InputStream in = "http".equals(scheme) || "https".equals(scheme)
                        ? new URL(uri.toString()).openConnection().getInputStream()
                        : mContext.getContentResolver().openInputStream(uri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                    }
                } catch (Exception e) {
                    drawable = null;
                }
                final Drawable result = drawable;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoaded(uri, result, result != null);
                    }
                });
            }
        }).start();
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }
}

/*
 * Downloads an image for native code and returns it as Base64 text through onImageDownloaded.
 * downloadImage switches to the UI thread. Google Games URLs go through Play services ImageManager
 * and a shared listener that re-encodes the bitmap as PNG. Every other network id uses an
 * AsyncTask that streams the raw bytes from the URL. Failure is reported with an empty string for
 * the same URL, and each native callback is posted through MCSocialCpp.threadHelper.
 */
package com.my.mcsocial;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.images.ImageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MCSocialImageLoader {
    /**
     * One task is created per download and carries the network id that gets echoed back to native
     * code.
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Void> {
        private final int mSocialId;

        public DownloadImageTask(int socialId) {
            super();
            mSocialId = socialId;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Only the first URL argument is used.
            final String url = params[0];
            InputStream in = null;
            try {
                in = new URL(url).openStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // The body is copied in 4 KB chunks until read signals the end of the stream.
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                // The downloaded bytes are encoded as received, without decoding or re-compressing
                // the image.
                final String base64 = bytesToBase64(bytes.toByteArray());
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(mSocialId, url, base64);
                    }
                });
            } catch (Exception e) {
                Log.e("MCSocialCpp.log","Error while loading image '" + url + "': " + e.getMessage());
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(mSocialId, url, "");
                    }
                });
            }finally {
                // The stream is closed even after a failure. A close error is only printed.
                try{
                    if(in != null)
                        in.close();
                }catch (IOException e) {e.printStackTrace();}
            }

            return null;
        }
    }

    /**
     * Results from this listener are always tagged GOOGLE_GAMES, since only that branch of
     * downloadImage uses it.
     */
    private static class LoadListener implements ImageManager.OnImageLoadedListener {
        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            final String url = uri.toString();
            String base64;
            // A placeholder drawable, a null drawable or a non-bitmap drawable gives an empty
            // payload.
            if (isRequestedDrawable && drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                base64 = bytesToBase64(stream.toByteArray());
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(MCSocial.GOOGLE_GAMES, url, base64);
                    }
                });
            }
            else {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(MCSocial.GOOGLE_GAMES, url, "");
                    }
                });
            }
        }
    }

    /**
     * A single stateless listener is shared by every Google Games load.
     */
    private static final LoadListener mListener = new LoadListener();

    public static void downloadImage(final int socialId, final String url) {
        MCSocialCpp.invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                if (socialId == MCSocial.GOOGLE_GAMES) {
                    // A new manager is created on each call from the context stored by
                    // MCSocial.init, so init must run first.
                    ImageManager mgr = ImageManager.create(MCSocial.getAppContext());
                    mgr.loadImage(mListener, Uri.parse(url));
                }
                else {
                    new DownloadImageTask(socialId).execute(url);
                }
            }
        });
    }

    private static String bytesToBase64(byte[] rawBytes){
        // NO_WRAP produces a single line of Base64 with no inserted newlines.
        return Base64.encodeToString(rawBytes, Base64.NO_WRAP);
    }

    private static native void onImageDownloaded(int socialId, String url, String base64Data);
}

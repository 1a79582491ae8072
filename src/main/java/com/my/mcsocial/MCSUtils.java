/*
 * Small static helpers for the social code: an MD5 hex digest used for API signatures, joining a
 * list of strings, reading a display size and the WebView password-saving setting. The class holds
 * no state and cannot be instantiated.
 */
package com.my.mcsocial;

import android.graphics.Point;
import android.view.Display;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

final class MCSUtils {
    private MCSUtils() {
    }

    /**
     * @return MD5 строки (UTF-8) в виде 32 шестнадцатеричных символов в нижнем регистре
     */
    static String md5(String s) {
        try {
            // The input is encoded as UTF-8 before hashing, so non-ASCII text hashes the same on
            // every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes from sign-extending, so byte -1 becomes
                // "ff" and each byte gives exactly two characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException ex) {
            // MD5 is a standard MessageDigest algorithm, so this is converted to an unchecked
            // exception instead of being declared.
            throw new IllegalStateException(ex);
        }
    }

    static String listToString(List<String> list, String separator) {
        // An empty list gives an empty string, and one element gives that element without a
        // separator.
        return String.join(separator, list);
    }

    static Point getDisplaySize(Display display) {
        Point size = new Point();
        // Display.getSize fills the Point passed in, so a fresh one is made for each call.
        display.getSize(size);
        return size;
    }

    /**
     * setSavePassword is deprecated, so the warning is silenced only for this one call.
     */
    @SuppressWarnings("deprecation")
    static void setWebViewSavePassword(WebView webView, boolean save) {
        webView.getSettings().setSavePassword(save);
    }
}

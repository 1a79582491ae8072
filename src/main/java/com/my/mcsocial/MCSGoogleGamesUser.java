package com.my.mcsocial;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

public class MCSGoogleGamesUser extends MCSUser {

    /** Interface for getting avatar imaged on request */
    public static interface LoadAvatarCallback {
        /**
         * Called on successful operation completion.
         * @param avatar The loaded avatar.
         */
        void onLoaded(Drawable avatar);
    }

    /**
     * Call this method to get a image with user avatar.
     * @param width Width of a user's image to return in pixels.
     * @param height Height of a user's image to return in pixels.
     * @param callback Callback to execute on load completion.
     */
    public void loadAvatar(int width, int height, LoadAvatarCallback callback) {
        // A null callback skips the load entirely, since nothing could receive the image.
        if (callback != null) {
            String avatarUriString = getAvatarUrl(width, height);
            // When neither image address is set, nothing is loaded and the callback is never
            // called.
            if (avatarUriString.length() != 0) {
                // The callback is registered before loadImage, so its entry already exists when
                // the image arrives.
                listener.registerCallback(avatarUriString, callback);
                ImageManager.create(MCSocial.getAppContext()).loadImage(listener, Uri.parse(avatarUriString));
            }
        }
    }

    /**
     * Get the best available avatar image URI.
     * @param width Width of a user's image to return in pixels.
     * @param height Height of a user's image to return in pixels.
     * @return Direct URI to the requested size avatar image.
     */
    @Override
    public String getAvatarUrl(int width, int height) {
        // Use the low-res icon for small sizes, and when there is no high-res image
        return width < 100 || mHiResImageUri.length() == 0 ? mIconImageUri : mHiResImageUri;
    }

    private MCSGoogleGamesUser() {
        super(MCSocial.GOOGLE_GAMES);
    }

    static MCSGoogleGamesUser fromPlayer(Player player) {
        MCSGoogleGamesUser result = new MCSGoogleGamesUser();

        // Name-related fields
        result.setId(player.getPlayerId());
        result.setName(
                "", // nickname
                player.getDisplayName(), //display name
                "", // first name
                "", // last name
                ""  // middle name
        );

        // Image

        result.mIconImageUri = player.hasIconImage() ? player.getIconImageUri().toString() : "";
        // A missing image is stored as "", which getAvatarUrl treats as absent. For example, width
        // 200 with no hi-res image falls back to the icon.
        result.mHiResImageUri = player.hasHiResImage() ? player.getHiResImageUri().toString() : "";

        return result;
    }

    // Private

    private String mHiResImageUri;
    private String mIconImageUri;
    /**
     * There is one listener per user, so pending callbacks are tracked separately for each user
     * instance.
     */
    public final LoadListener listener = new LoadListener();
    private static class LoadListener implements ImageManager.OnImageLoadedListener {

        // Each load of an address answers once: its callbacks wait in call order
        Map<String, LinkedList<LoadAvatarCallback>> mCallbacks = new Hashtable<String, LinkedList<LoadAvatarCallback>>();

        /**
         * This locks the same monitor as onImageLoaded, so no list is read while another call adds
         * to it or removes it.
         */
        synchronized void registerCallback(String uriString, LoadAvatarCallback callback) {
            if (!mCallbacks.containsKey(uriString)) {
                mCallbacks.put(uriString, new LinkedList<LoadAvatarCallback>());
            }
            mCallbacks.get(uriString).add(callback);
        }

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
            LoadAvatarCallback callback;
            synchronized (this) {
                LinkedList<LoadAvatarCallback> callbacks = mCallbacks.get(uri.toString());
                // The oldest waiting callback gets this answer. For example, with A then B queued
                // for one address, A gets the first image and B the second.
                callback = callbacks.poll();
                if (callbacks.isEmpty()) {
                    // Emptied lists are removed, so the map only holds addresses with loads still
                    // pending.
                    mCallbacks.remove(uri.toString());
                }
            }
            // The callback runs outside the lock, so a slow callback does not hold up other
            // registrations.
            callback.onLoaded(drawable);
        }

    }

}

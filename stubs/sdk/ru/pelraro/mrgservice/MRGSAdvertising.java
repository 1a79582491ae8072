// Stand-in for the MRGS SDK's MRGSAdvertising (ad service): hands its delegate the banners its caller set.
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

public class MRGSAdvertising {
    public enum AdvertisingType { SHOWCASE, FULLSCREEN }

    public interface LoadDelegate {
        void onLoadComplete(AdvertisingType advertisingType, boolean hasImages, List<NativeAppwallBanner> banners);

        void onVideoComplete(AdvertisingType advertisingType);

        void onViewComplete(AdvertisingType advertisingType);

        void onNoAd(AdvertisingType advertisingType);
    }

    /** The banners the ad server serves. */
    public static final List<NativeAppwallBanner> banners = new ArrayList<NativeAppwallBanner>();

    private static MRGSAdvertising sLastInstance;

    private LoadDelegate mDelegate;
    private String mShowcaseTitle;
    private NativeAppwallBanner mClickedBanner;

    public static MRGSAdvertising getLastInstance() {
        return sLastInstance;
    }

    public static MRGSAdvertising createInstance(Activity activity) {
        sLastInstance = new MRGSAdvertising();
        return sLastInstance;
    }

    public static void release(Context context) {
        sLastInstance = null;
    }

    public void loadShowcase(LoadDelegate delegate) {
        load(AdvertisingType.SHOWCASE, delegate);
    }

    public void loadFullscreen(LoadDelegate delegate) {
        load(AdvertisingType.FULLSCREEN, delegate);
    }

    private void load(AdvertisingType type, LoadDelegate delegate) {
        mDelegate = delegate;
        if (banners.isEmpty()) {
            delegate.onNoAd(type);
            return;
        }
        boolean hasImages = false;
        for (NativeAppwallBanner banner : banners)
            hasImages |= banner.getIcon() != null && banner.getIcon().getBitmap() != null;
        delegate.onLoadComplete(type, hasImages, new ArrayList<NativeAppwallBanner>(banners));
    }

    public void openShowcase() {
        if (mDelegate != null) mDelegate.onViewComplete(AdvertisingType.SHOWCASE);
    }

    public void openFullscreen() {
        if (mDelegate != null) mDelegate.onViewComplete(AdvertisingType.FULLSCREEN);
    }

    public void closeShowcase() {
    }

    public void closeFullscreen() {
    }

    public void setShowcaseTitle(String title) {
        mShowcaseTitle = title;
    }

    public String getShowcaseTitle() {
        return mShowcaseTitle;
    }

    public void handleBannerClick(NativeAppwallBanner banner) {
        mClickedBanner = banner;
    }

    public NativeAppwallBanner getClickedBanner() {
        return mClickedBanner;
    }
}

// Stand-in for the C++ game (libgame.so): MRGServiceCpp's native methods.
package engine;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.pelraro.mrgservice.MRGServiceCpp;

@Implements(MRGServiceCpp.class)
public class ShadowMRGServiceCpp {
    @Implementation
    protected static void onClickOnNotification(int notificationId, String title, String desc, boolean isLocal, String jparam) {
        NativeCalls.record("onClickOnNotification", notificationId, title, desc, isLocal, jparam);
    }

    @Implementation
    protected static void onReceivedNotification(int notificationId, String title, String desc, boolean isLocal) {
        NativeCalls.record("onReceivedNotification", notificationId, title, desc, isLocal);
    }

    @Implementation
    protected static void onLoadProductsDidFinished(List<MRGServiceCpp.MRGSPurchaseItemCpp> items) {
        NativeCalls.record("onLoadProductsDidFinished", items);
    }

    @Implementation
    protected static void onPurchaseComplete(String sku, String orderId, String answer) {
        NativeCalls.record("onPurchaseComplete", sku, orderId, answer);
    }

    @Implementation
    protected static void onPurchaseFail(String sku, String answer) {
        NativeCalls.record("onPurchaseFail", sku, answer);
    }

    @Implementation
    protected static void onLoadPromoBannersDidFinished(String json) {
        NativeCalls.record("onLoadPromoBannersDidFinished", json);
    }

    @Implementation
    protected static void onLoadServerDataDidFinished(String json) {
        NativeCalls.record("onLoadServerDataDidFinished", json);
    }

    @Implementation
    protected static void onAdmanLoadComplete(int type, boolean hasImages, List<NativeAppwallBanner> list) {
        NativeCalls.record("onAdmanLoadComplete", type, hasImages, list);
    }

    @Implementation
    protected static void onAdmanViewComplete(int type) {
        NativeCalls.record("onAdmanViewComplete", type);
    }

    @Implementation
    protected static void onAdmanNoAd(int type) {
        NativeCalls.record("onAdmanNoAd", type);
    }

    @Implementation
    protected static void onMyComSupportTicketResponse(boolean hasNotifications) {
        NativeCalls.record("onMyComSupportTicketResponse", hasNotifications);
    }

    @Implementation
    protected static void onMyComSupportError(String error) {
        NativeCalls.record("onMyComSupportError", error);
    }

    @Implementation
    protected static void onMyComSupportClose() {
        NativeCalls.record("onMyComSupportClose");
    }
}

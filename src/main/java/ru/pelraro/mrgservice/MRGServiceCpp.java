/*
 * Bridges native game code to the MRGS service libraries on Android: static methods called from
 * native code pass billing, push, advertising, analytics, user and support requests to those
 * libraries, and many of them are posted to the main thread through invokeUiThreadIfNeeded.
 * Results come back through the delegate objects at the bottom of the class. These convert the
 * library data into strings, lists or MRGSPurchaseItemCpp wrappers and call the native methods
 * through threadHelper. init registers the server-data and billing delegates, so their results
 * reach native code only after it has run. Shared static state is udid, myComSupportSecret,
 * bannersList and PushDelegate.data.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MRGServiceCpp {
    private final static String LOG_TAG = "[JAVA] MRGServiceCpp";

    /**
     * Integer codes for the two ad kinds. Native callers pass them to the adman methods and get
     * them back in onAdmanLoadComplete, onAdmanViewComplete and onAdmanNoAd. The switches in the
     * adman methods ignore any other value.
     */
    private static final int ADMAN_SHOWCASE = 1;
    private static final int ADMAN_FULLSCREEN_BANNER = 2;


    /**
     * Set by init from MRGSDevice and returned by getOpenUDID; it is null until init has run.
     */
    public static String udid;

    // my.com support
    private static String myComSupportSecret = "";


    /**
     * A copy of a purchase item that also carries the price as a number and the currency code,
     * both read from the item's dictionary, so native code gets them without parsing the
     * dictionary itself.
     */
    public static class MRGSPurchaseItemCpp extends MRGSPurchaseItem {


        /**
         * Price in whole currency units, or zero when the dictionary has no micros entry.
         */
        private double priceValue;
        private String currencyCode;

        public MRGSPurchaseItemCpp(final MRGSPurchaseItem item) {
            super();

            sku = item.sku;
            price = item.price;
            title = item.title;
            type = item.type;
            description = item.description;
            dictionary = item.dictionary;
            transactionId = item.transactionId;
            resultCode = item.resultCode;


            // The micros value is divided by one million, so 4990000 becomes 4.99. item.dictionary
            // must be non-null and the entry must parse as a number, or the constructor throws.
            Object oPriceValue = item.dictionary.get("price_amount_micros");
            priceValue = oPriceValue != null ? Double.parseDouble(oPriceValue.toString()) / 1000000.0 : 0.0;

            Object oCurrencyCode = item.dictionary.get("price_currency_code");
            // A missing currency code becomes an empty string instead of null.
            currencyCode = oCurrencyCode != null ? oCurrencyCode.toString() : "";
        }
    }


    /**
     * Decides which thread runs each call into native code; every delegate in this class goes
     * through it before calling a native method.
     */
    public interface ThreadHelper {
        void runOnNecessaryThread(final Runnable runnable);
    }

    /**
     * The default helper runs the task at once on the thread that delivered the callback. Because
     * the field is public and not final, it can be replaced with a helper that hands the task to
     * another thread.
     */
    public static ThreadHelper threadHelper = new ThreadHelper() {
        @Override
        public void runOnNecessaryThread(Runnable runnable) {
            runnable.run();
        }
    };


    /**
     * Starts the service with the server-data delegate, caches the device id in udid and then
     * registers the billing delegate. Billing and server-data results reach native code only
     * through those two delegates.
     */
    static public void init(final Context context, final String appId, final String prefix) {
        MRGService.service(context, mServerDataDelegate, appId, prefix);
        udid = MRGSDevice.instance().getOpenUDID();
        MRGSBilling.instance().setDelegate(mBillingDelegate);
    }

    /**
     * Remote pushes and local pushes share the same PushDelegate singleton.
     */
    static public void initPush() {
        MRGService.instance().initPush(PushDelegate.instance());
    }

    static public void initLocalPush() {
        MRGSLocalPushService.setDelegate(PushDelegate.instance());
    }

    /**
     * Once the delegate is cleared, local push events no longer reach PushDelegate or native code.
     */
    static public void uninitLocalPush() {
        MRGSLocalPushService.setDelegate(null);
    }

    static public void onStart(Activity context) {
        MRGService.instance().onStart(context);
    }

    /**
     * The advertising instance is released only if one exists. The next ad call then has
     * getAdvertising create a new instance for whatever activity is current.
     */
    static public void onStop(Activity context) {
        MRGService.instance().onStop(context);

        if(MRGSAdvertising.getLastInstance() != null)
            MRGSAdvertising.release(context);
    }


    /**
     * The request runs on the main thread. Product data arrives later through
     * mBillingDelegate.loadProductsDidFinished, not as a return value.
     */
    static public void getProductsInfo(final ArrayList<String> skuList) {
        Log.v(LOG_TAG, String.format("getProductsInfo(%s)", skuList));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSBilling.instance().getProductsInfo(skuList);
            }
        });
    }

    /**
     * The outcome arrives through purchaseComplete or purchaseFail in mBillingDelegate.
     */
    static public void buyItem(final String sku) {
        Log.v(LOG_TAG, String.format("buyItem(%s)", sku));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSBilling.instance().buyItem(sku);
            }
        });
    }

    static public void restoreTransaction() {
        Log.v(LOG_TAG, "restoreTransaction()");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSBilling.instance().restoreTransaction();
            }
        });
    }

    /**
     * Builds a bare item that holds only the sku and the transaction id; all other fields keep
     * their defaults. Unlike the other billing calls, this one runs on the caller's thread.
     */
    static public void closePayment(final String sku, final String transactionId) {
        Log.v(LOG_TAG, String.format("closePayment(%s, %s)", sku, transactionId));

        MRGSPurchaseItem item = new MRGSPurchaseItem();
        item.sku = sku;
        item.transactionId = transactionId;

        MRGSBilling.instance().closePayment(item);
    }

    static public void addSamsungProductPrice(final String sku, final String name, final double price) {
        Log.v(LOG_TAG, String.format("addSamsungProductPrice(%s, %s, %f)", sku, name, price));

        MRGSSamsungPrice.instance().addProductPrice(sku, name, price);
    }

    /**
     * Adjusts the notification before scheduling it. An empty title becomes null, and an empty
     * large icon gets a default resource name on API levels above M (23). getTitle and
     * getLargeIcon must return non-null values, since isEmpty is called on them.
     */
    static public void addLocalPush(MRGSPushNotification push) {
        Log.v(LOG_TAG, String.format("addLocalPush(%s)", push.getJson()));

        if(push.getTitle().isEmpty()) {
            push.setTitle(null);
        }

        if(push.getLargeIcon().isEmpty() && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            push.setLargeIcon("ic_ldefaultnotification");
        }

        MRGSLocalPushService.addLocalPush(push);
    }

    static public void removeLocalPush(int id) {
        Log.v(LOG_TAG, String.format("removeLocalPush(%d)", id));

        MRGSLocalPushService.removeLocalPush(id);
    }

    static public MRGSPushNotification getLocalPush(int id) {
        Log.v(LOG_TAG, String.format("getLocalPush(%d)", id));

        return MRGSLocalPushService.getLocalPush(id);
    }

    /**
     * Copies the service's untyped MRGSList into a typed list of the same size. Each entry is cast
     * to MRGSPushNotification, and the cast throws for any other type.
     */
    static public List<MRGSPushNotification> getAllLocalPushes() {
        Log.v(LOG_TAG, "getAllLocalPushes()");

        MRGSList list = MRGSLocalPushService.getAllLocalPushes();
        List<MRGSPushNotification> pushes = new ArrayList<>(list.size());

        for(int i = 0; i < list.size(); ++i) {
            MRGSPushNotification push = (MRGSPushNotification)list.get(i);
            pushes.add(push);
        }

        return pushes;
    }


    /**
     * On the main thread, finds or creates the advertising instance and starts loading the
     * requested kind; AdmanDelegate reports the result. If no instance can be had because there is
     * no current activity or it is finishing, nothing is loaded and no callback follows.
     */
    static public void admanLoadData(final int type) {
        Log.v(LOG_TAG, String.format("admanLoadData(%d)", type));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                final MRGSAdvertising ad = getAdvertising();
                if (ad != null) {
                    switch (type) {
                        case ADMAN_SHOWCASE:
                            ad.loadShowcase(AdmanDelegate.instance());
                            break;
                        case ADMAN_FULLSCREEN_BANNER:
                            ad.loadFullscreen(AdmanDelegate.instance());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Opens the kind of ad that was loaded earlier by admanLoadData with the same type code.
     */
    static public void admanOpen(final int type) {
        Log.v(LOG_TAG, String.format("admanOpen(%d)", type));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                final MRGSAdvertising ad = getAdvertising();
                if (ad != null) {
                    switch (type) {
                        case ADMAN_SHOWCASE:
                            ad.openShowcase();
                            break;
                        case ADMAN_FULLSCREEN_BANNER:
                            ad.openFullscreen();
                            break;
                    }
                }
            }
        });
    }

    static public void admanClose(final int type) {
        Log.v(LOG_TAG, String.format("admanClose(%d)", type));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                final MRGSAdvertising ad = getAdvertising();
                if (ad != null) {
                    switch (type) {
                        case ADMAN_SHOWCASE:
                            ad.closeShowcase();
                            break;
                        case ADMAN_FULLSCREEN_BANNER:
                            ad.closeFullscreen();
                            break;
                    }
                }

                // The banner list is cleared after every close. Later admanOpenAppBanner calls
                // then fail their index check and do nothing until the next load completes.
                if (bannersList != null)
                    bannersList.clear();
            }
        });
    }

    /**
     * Only logs a warning; the advertising instance is released in onStop instead.
     */
    static public void admanRelease(final int type) {
        Log.w(LOG_TAG, "admanRelease() is DEPRECATED");
    }

    static public void admanSetTitle(final String title) {
        Log.v(LOG_TAG, "admanSetTitle()");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                final MRGSAdvertising ad = getAdvertising();
                if (ad != null)
                    ad.setShowcaseTitle(title);
            }
        });
    }

    /**
     * bannerId is an index into bannersList, in the order delivered to onAdmanLoadComplete.
     * Negative or out-of-range ids are ignored. With three banners loaded, ids 0 to 2 are clicked
     * and id 3 does nothing.
     */
    static public void admanOpenAppBanner(final int bannerId) {
        Log.v(LOG_TAG, "admanOpenAppBanner()");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                if (bannersList != null && bannerId >= 0 && bannerId < bannersList.size()) {
                    final NativeAppwallBanner banner = bannersList.get(bannerId);
                    final MRGSAdvertising ad = getAdvertising();
                    if (ad != null) {
                        ad.handleBannerClick(banner);
                    }
                }
            }
        });

    }


    /**
     * This and the analytics forwarders below log the call and pass their arguments unchanged to
     * MRGService, on the caller's thread.
     */
    static public void flurryEvent(String str) {
        Log.v(LOG_TAG, String.format("flurryEvent('%s')", str));
        MRGService.instance().flurryEvent(str);
    }

    static public void flurryEvent(String str, Map<String, String> map) {
        Log.v(LOG_TAG, String.format("flurryEvent('%s', %s)", str, map));
        MRGService.instance().flurryEvent(str, map);
    }


    static public void flurryEventStart(String str, Map<String, String> map) {
        Log.v(LOG_TAG, String.format("flurryEventStart('%s', %s)", str, map));
        MRGService.instance().flurryEventStart(str, map);
    }

    static public void flurryEventStop(String str, Map<String, String> map) {
        Log.v(LOG_TAG, String.format("flurryEventStop('%s', %s)", str, map));
        MRGService.instance().flurryEventStop(str, map);
    }


    static public void sendGAEvent(String category, String action, String label, long value) {
        Log.v(LOG_TAG, String.format("sendGAEvent('%s', '%s', '%s', %d)", category, action, label, value));
        MRGService.instance().sendGAEvent(category, action, label, value);
    }

    static public void sendGAScreen(String name) {
        Log.v(LOG_TAG, String.format("sendGAScreen('%s')", name));
        MRGService.instance().sendGAScreen(name);
    }

    static public void sendGASocEvent(String network, String action, String target) {
        Log.v(LOG_TAG, String.format("sendGASocEvent('%s', '%s', '%s')", network, action, target));
        MRGService.instance().sendGASocEvent(network, action, target);
    }

    static public void sendGATimings(String category, long interval, String name, String label) {
        Log.v(LOG_TAG, String.format("sendGATimings('%s', %d, '%s', '%s'", category, interval, name, label));
        MRGService.instance().sendGATimings(category, interval, name, label);
    }


    static public void sendAFEvent(String key, String value) {
        Log.v(LOG_TAG, String.format("sendAFEvent('%s', '%s')", key, value));
        MRGService.instance().sendAFEvent(key, value);
    }


    /**
     * A null or empty priority selects the one-argument overload, so an empty priority string is
     * never passed on.
     */
    static public void sendHandleException(String description, String priority) {
        if (priority == null || priority.length() == 0) {
            Log.v(LOG_TAG, String.format("sendHandleException('%s')", description));
            MRGService.sendHandleException(description);

        } else {
            Log.v(LOG_TAG, String.format("sendHandleException('%s', '%s')", description, priority));
            MRGService.sendHandleException(description, priority);
        }
    }

    /**
     * A null or empty reason selects the two-argument overload; any other reason is passed as the
     * third argument.
     */
    static public void markUserAsCheater(int value, int serverValue, String reason) {
        if (reason == null || reason.length() == 0) {
            Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d)", value, serverValue));
            MRGService.markUserAsCheater(value, serverValue);

        } else {
            Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d, '%s')", value, serverValue, reason));
            MRGService.markUserAsCheater(value, serverValue, reason);
        }
    }

    // настройка API метода
    static public void initMyComSupport(final String apiKey) {
        // Stores the key that every later support dialog is built with, and registers a listener
        // for ticket checks. Dialogs opened before this call get the field's initial value.
        myComSupportSecret = apiKey;
        MRGSMyComSupport.setTicketListener(new MyComSupportTicketListener());
    }

    /**
     * Opens the support dialog with an empty category and empty text.
     */
    static public void openMyComSupport() {
        openMyComSupportWithCategoryAndText("", "");
    }

    static public void openMyComSupportWithCategoryAndText(final String category, final String text) {
        Log.v(LOG_TAG, "openMyComSupport");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {

                // The dialog is built on the main thread, with the service's current activity as
                // its context.
                Activity activity = MRGService.instance().getCurrentActivity();

                MRGSMyComSupportDialog dialog = new MRGSMyComSupportDialog(activity, myComSupportSecret);
                dialog.setCategory(category);
                dialog.setText(text);
                // Closing and errors come back through MyComSupportListener, which passes them to
                // native code.
                dialog.setListener(new MyComSupportListener());

                dialog.setFullscreen(true);
                dialog.show();
            }
        });
    }

    static public void checkMyComSupportTickets(double delay) {
        Log.v(LOG_TAG, String.format("checkMyComSupportTickets(%f)", delay));
        // The delay in seconds is converted to whole milliseconds by truncation: 1.5 becomes 1500
        // and 0.0004 becomes 0. The result comes back through MyComSupportTicketListener.
        MRGSMyComSupport.checkTicketsWithDelay(MRGService.getAppContext(), (int)(delay * 1000.0));
    }


    /**
     * True only when the current user id is non-null and non-empty.
     */
    static public boolean isAuthorized() {
        Log.v(LOG_TAG, "isAuthorized");

        String id = MRGSUsers.instance().getCurrentUserId();
        return (id != null && id.length() > 0);
    }

    @Nullable
    static public String getLastAuthorizedUserId() {
        Log.v(LOG_TAG, "getAuthorizedUserId");

        // Scans all stored users and returns the userId of the first map entry whose slot value
        // parses to 1, the slot that registerNewUser fills and removeCurrentUser removes. Entries
        // that are not maps are skipped, and null is returned when nothing matches.
        MRGSList users = MRGSUsers.instance().getAllUsers();
        for (Object o : users) {

            if (!(o instanceof MRGSMap))
                continue;

            MRGSMap data = (MRGSMap) o;
            if (
                    data.objectForKey("slot") != null &&
                            (Integer.parseInt(data.objectForKey("slot").toString()) == 1)
                    ) {
                return data.objectForKey("userId").toString();
            }
        }

        return null;
    }

    /**
     * Always registers into slot 1, the slot that getLastAuthorizedUserId looks for.
     */
    static public void registerNewUser(final String userId) {
        Log.v(LOG_TAG, String.format("registerNewUser('%s')", userId));

        MRGSUsers.instance().registerNewUser(userId, 1);
    }

    /**
     * Removes whatever user occupies slot 1.
     */
    static public void removeCurrentUser() {
        Log.v(LOG_TAG, "removeCurrentUser");

        MRGSUsers.instance().removeUser(1);
    }

    static public void authUser(final String userId) {
        Log.v(LOG_TAG, String.format("authUser('%s')", userId));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSUsers.instance().authorizationUserWithId(userId);
            }
        });
    }


    /**
     * When already on the main thread, runs the task inline so it finishes before this method
     * returns. Otherwise it posts the task to the main looper and returns at once, so the caller
     * cannot rely on the task's effects being visible yet.
     */
    static private void invokeUiThreadIfNeeded(final Runnable runnable) {
        final Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.getThread() == Thread.currentThread()) {
            runnable.run();
            return;
        }

        Handler mainHandler = new Handler(mainLooper);
        mainHandler.post(runnable);
    }

    /**
     * Reuses the last advertising instance, or creates one for the current activity when that
     * activity exists and is not finishing. Otherwise returns null, and each caller checks for
     * that.
     */
    @Nullable
    static private MRGSAdvertising getAdvertising() {
        MRGSAdvertising advertising = MRGSAdvertising.getLastInstance();
        if (advertising == null) {
            Activity activity = MRGService.instance().getCurrentActivity();
            if(activity != null && !activity.isFinishing() )
                advertising = MRGSAdvertising.createInstance(activity);
        }
        return advertising;
    }






    /**
     * Returns the id cached by init, without calling MRGSDevice again.
     */
    static public String getOpenUDID() {
        return udid;
    }

    static public String getLanguage() {
        return MRGSDevice.instance().getLanguage();
    }

    static public String getCountry() {
        return MRGSDevice.instance().getCountry();
    }

    static public int getReachability() {
        return MRGSDevice.instance().getReachability();
    }

    static public String getAdvertisingIdentifier() {
        return MRGSDevice.instance().getAdvertisingId();
    }


    static public void addMetric(int userId, int level, int sessionId, int localId) {
        MRGSMetrics.addMetric(userId, level, sessionId, localId);
    }


    /**
     * Returns the engine's writable directory with a trailing slash, so a file name can be
     * appended directly: files becomes files/. When the engine reports no path, nothing is
     * prepended to file names.
     */
    private static String getWritablePath() {
        String writablePath = "";

        String path = Cocos2dxHelper.getCocos2dxWritablePath();
        if (path.length() > 0)
            writablePath = writablePath.concat(path).concat("/");

        return writablePath;
    }






    /**
     * Implemented in native code. Each of these is called from a delegate below, inside a task run
     * through threadHelper.
     */
    native static private void onClickOnNotification(int notificationId, String title, String desc, boolean isLocal, String jparam);

    native static private void onReceivedNotification(int notificationId, String title, String desc, boolean isLocal);

    native static private void onLoadProductsDidFinished(final List<MRGSPurchaseItemCpp> items);

    native static private void onPurchaseComplete(final String sku, final String orderId, final String answer);

    native static private void onPurchaseFail(final String sku, final String answer);

    native static private void onLoadPromoBannersDidFinished(final String json);

    native static private void onLoadServerDataDidFinished(final String json);

    native static private void onAdmanLoadComplete(final int type, final boolean hasImages, final List<NativeAppwallBanner> list);

    native static private void onAdmanViewComplete(final int type);

    native static private void onAdmanNoAd(final int type);

    native static private void onMyComSupportTicketResponse(final boolean hasNotifications);

    native static private void onMyComSupportError(final String error);

    native static private void onMyComSupportClose();


    /**
     * Singleton that receives both remote and local push events. data maps notification ids to the
     * extras bundles stored by setData, and clickOnNotification reads them.
     */
    public static class PushDelegate implements MRGSPushNotificationHandler.MRGSPushNotificationDelegate {
        private static PushDelegate mInstance = null;
        private static HashMap<Integer,Bundle> data = null;

        private PushDelegate() {}

        /**
         * Creates the map on first use; a second bundle for the same id replaces the first.
         */
        static public void setData(int id, Bundle bundle){
            if(data == null) {
                data = new HashMap<Integer, Bundle>();
            }
            data.put(id, bundle);
        }

        /**
         * Created lazily; the method is synchronized, so concurrent callers get the same instance.
         */
        static synchronized PushDelegate instance() {
            if (mInstance == null) {
                mInstance = new PushDelegate();
            }
            return mInstance;
        }

        /**
         * Looks up the stored bundle for the id, passes its params string through to native code,
         * and may replace the id with a fixed value chosen by the type field inside params.
         */
        public void clickOnNotification(final int nId, final String title, final String message, final boolean local) {
            Log.v(LOG_TAG, String.format("PushDelegate.clickOnNotification(%d, '%s', '%s', %s)", nId, title, message, local ? "local" : "server"));

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {

                    Log.v(LOG_TAG, "ARGH, clickOnNotification");


                    String parameters = "";
                    Bundle bundle = null;

                    if(data != null){
                        bundle = data.get(nId);
                    }


                    int notifId = nId;

                    // Without a bundle or a params entry, native code gets the original id and
                    // empty parameters.
                    if( bundle != null && bundle.get("params") != null) {

                        parameters = bundle.get("params").toString();

                        // The pattern must match the whole params string and captures the value
                        // after a type key, lazily up to the next quote. The leading .* is greedy,
                        // so if several type keys appear the last one wins. For params
                        // {"id":5,"type":"chatMessage"} it captures chatMessage, and notifId
                        // becomes 14.
                        final Pattern pattern = Pattern.compile(".*type\":\"(.*?)\".*");
                        final Matcher matcher = pattern.matcher(parameters);

                        // A type other than the three listed keeps the incoming id.
                        if ((matcher.matches() && matcher.groupCount() > 0)) {
                            String typeVal = matcher.group(1);

                            if(typeVal.equals("chatMessage")){
                                notifId = 14;
                            }

                            if(typeVal.equals("contestCallMembers")){
                                notifId = 13;
                            }

                            if(typeVal.equals("SocialGift")){
                                notifId = 11;
                            }
                        }
                    }


                    onClickOnNotification(notifId, title, message, local, parameters);
                }
            });
        }


        /**
         * Only local notifications are forwarded to native code; server notifications are only
         * logged.
         */
        public void receivedNotification(final int notificationId, final String title, final String message, final boolean isLocal) {
            Log.v(LOG_TAG, String.format("PushDelegate.receivedNotification(%d, '%s', '%s', %s)", notificationId, title, message, isLocal ? "local" : "server"));


            if(isLocal) {

                threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onReceivedNotification(notificationId, title, message, isLocal);
                    }
                });
            }
        }
    }


    /**
     * Singleton load delegate shared by every admanLoadData call. Each callback maps the library's
     * ad type to the integer codes: FULLSCREEN becomes ADMAN_FULLSCREEN_BANNER, and every other
     * value becomes ADMAN_SHOWCASE.
     */
    private static class AdmanDelegate implements MRGSAdvertising.LoadDelegate {

        private static AdmanDelegate mInstance = null;

        static synchronized AdmanDelegate instance() {
            if (mInstance == null)
                mInstance = new AdmanDelegate();
            return mInstance;
        }


        @Override
        public void onLoadComplete(final MRGSAdvertising.AdvertisingType advertisingType, final boolean hasImages, final List<NativeAppwallBanner> banners) {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onLoadComplete(%s, %s)", advertisingType, hasImages));

            final int adType;
            switch (advertisingType) {
                case FULLSCREEN:
                    adType = ADMAN_FULLSCREEN_BANNER;
                    break;

                case SHOWCASE:
                default:
                    adType = ADMAN_SHOWCASE;
                    break;
            }


            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {

                    // bannersList is replaced, not appended to, so indices given to
                    // admanOpenAppBanner refer to the latest load. A null banner list becomes an
                    // empty one, so native code gets a list in both cases.
                    if (banners != null) {
                        bannersList = new ArrayList<NativeAppwallBanner>(banners);
                        // Icons are written before the native callback, so the files are on disk
                        // by the time native code learns about the list.
                        saveAppwallBannersToFiles();

                    } else {
                        bannersList = new ArrayList<NativeAppwallBanner>();
                    }

                    onAdmanLoadComplete(adType, hasImages, bannersList);
                }


                // Writes each banner icon as banner_N.png under the writable path. fileNum
                // advances after every write attempt, even a failed one, but not for banners
                // without a bitmap. If the second of three banners has no bitmap, the first and
                // third become banner_0 and banner_1, so file numbers follow list positions only
                // while every banner has a bitmap.
                private void saveAppwallBannersToFiles() {
                    if (bannersList == null || bannersList.isEmpty())
                        return;

                    String writablePath = getWritablePath();

                    int fileNum = 0;
                    ArrayList<NativeAppwallBanner> list = new ArrayList<NativeAppwallBanner>(bannersList);
                    for (NativeAppwallBanner banner : list) {

                        Bitmap bitmap = banner.getIcon().getBitmap();
                        if (bitmap == null)
                            continue;


                        try {
                            String filePath = String.format("%sbanner_%d.png", writablePath, fileNum);
                            FileOutputStream ostream = new FileOutputStream(filePath);
                            // The quality argument has no effect for PNG, which is lossless.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                            ostream.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ++fileNum;
                    }
                }

            });
        }


        @Override
        public void onVideoComplete(MRGSAdvertising.AdvertisingType advertisingType) {
            // This method is not used!
        }


        /**
         * Reports that an ad was viewed, using the same type mapping as onLoadComplete.
         */
        @Override
        public void onViewComplete(final MRGSAdvertising.AdvertisingType advertisingType) {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onViewComplete(%s)", advertisingType));

            final int adType;
            switch (advertisingType) {
                case FULLSCREEN:
                    adType = ADMAN_FULLSCREEN_BANNER;
                    break;

                case SHOWCASE:
                default:
                    adType = ADMAN_SHOWCASE;
                    break;
            }

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {

                    onAdmanViewComplete(adType);

                }
            });
        }


        /**
         * Reports that no ad was available for the type. bannersList is left as it was.
         */
        @Override
        public void onNoAd(final MRGSAdvertising.AdvertisingType advertisingType) {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onNoAd(%s)", advertisingType));

            final int adType;
            switch (advertisingType) {
                case FULLSCREEN:
                    adType = ADMAN_FULLSCREEN_BANNER;
                    break;

                case SHOWCASE:
                default:
                    adType = ADMAN_SHOWCASE;
                    break;
            }


            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {

                    onAdmanNoAd(adType);

                }
            });
        }
    }

    /**
     * Passes the result of the check started by checkMyComSupportTickets to native code.
     */
    private static class MyComSupportTicketListener implements MRGSMyComSupport.TicketListener {
        @Override
        public void onTicketResponse(final boolean hasNotifications) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onMyComSupportTicketResponse(hasNotifications);
                }
            });
        }
    }


    /**
     * Receives close and error events from the dialog opened in
     * openMyComSupportWithCategoryAndText.
     */
    private static class MyComSupportListener implements MRGSMyComSupportDialog.MyComListener {
        @Override
        public void onMyComSupportClose() {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // The class-qualified name is required here. This listener declares a method
                    // with the same name, so an unqualified call would find the listener's method
                    // instead of the native one.
                    MRGServiceCpp.onMyComSupportClose();
                }
            });
        }

        @Override
        public boolean onMyComSupportError(final Exception ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // Only the exception message is passed on, and it can be null. The qualified
                    // name is needed for the same reason as in onMyComSupportClose.
                    MRGServiceCpp.onMyComSupportError(ex.getMessage());
                }
            });
            return true;
        }
    }


    /**
     * The last loaded appwall banners. onLoadComplete replaces the list, admanOpenAppBanner
     * indexes into it and admanClose empties it; it is null until the first load.
     */
    private static List<NativeAppwallBanner> bannersList = null;

    /**
     * Converts each response map to a JSON string on the thread that delivers it, then hands only
     * the string to native code through threadHelper.
     */
    private static final MRGSServerData.MRGSServerDataDelegate mServerDataDelegate = new MRGSServerData.MRGSServerDataDelegate() {
        public void loadServerDataDidFinished(MRGSMap response) {
            Log.v(LOG_TAG, "loadServerDataDidFinished");

            final String serverDataJson = MRGSJson.stringWithMap(response);
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onLoadServerDataDidFinished(serverDataJson);
                }
            });
        }

        public void loadPromoBannersDidFinished(MRGSMap response) {
            Log.v(LOG_TAG, "loadPromoBannersDidFinished");

            final String promoBannersDataJson = MRGSJson.stringWithMap(response);
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onLoadPromoBannersDidFinished(promoBannersDataJson);
                }
            });
        }
    };


    private static final MRGSBillingDelegate mBillingDelegate = new MRGSBillingDelegate() {
        public void loadProductsDidFinished(final MRGSBilling billing, @Nullable final ArrayList<MRGSPurchaseItem> items) {
            // A null item list is treated as empty, so native code receives a list in both cases.
            final ArrayList<MRGSPurchaseItem> list = items != null ? items : new ArrayList<MRGSPurchaseItem>();

            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.loadProductsDidFinished(%s, items.count = %d)", MRGSBilling.getBillingName(), list.size()));

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {

                    // Each item is wrapped in MRGSPurchaseItemCpp so that the parsed price and
                    // currency code travel with it.
                    ArrayList<MRGSPurchaseItemCpp> cppItems = new ArrayList<MRGSPurchaseItemCpp>(list.size());
                    for(MRGSPurchaseItem item : list) {
                        MRGSPurchaseItemCpp cppItem = new MRGSPurchaseItemCpp(item);
                        cppItems.add(cppItem);
                    }

                    onLoadProductsDidFinished(cppItems);
                }
            });
        }

        public void purchaseComplete(final MRGSBilling billing, final MRGSPurchaseItem item, final String answer) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.purchaseComplete(%s, %s, %s)", MRGSBilling.getBillingName(), item, answer));

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // The item's transactionId is delivered as the orderId argument; closePayment
                    // takes the same sku and transaction id.
                    onPurchaseComplete(item.sku, item.transactionId, answer);
                }
            });
        }

        public void purchaseFail(final MRGSBilling billing, final MRGSPurchaseItem item, final String error) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.purchaseFail(%s, %s, %s)", MRGSBilling.getBillingName(), item, error));

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // A null item gives native code a null sku instead of throwing.
                    onPurchaseFail(item != null ? item.sku : null, error);
                }
            });
        }
    };
}

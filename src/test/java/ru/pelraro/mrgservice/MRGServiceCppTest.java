/*
 * Drives MRGServiceCpp the way the C++ game does and checks, through the NativeCalls record, what
 * it sends back to the engine. Calls the engine would make from its GL thread go through gl(),
 * which runs them on a new thread and then idles the main looper so that posted work runs; other
 * calls run on the test thread. Shared static state (the banner list, the advertising instance,
 * the native-call record) is reset before each test. MRGService.recorded() is not reset, so the
 * analytics test reads only the entries it adds.
 */
package ru.pelraro.mrgservice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.juggernautwars.JuggernautWars;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import engine.NativeCalls;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

/** The C++ game's calls into MRGServiceCpp against the MRGS stand-in; answers read from the engine's record. */
@RunWith(RobolectricTestRunner.class)
public class MRGServiceCppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void cppCallsInit() {
        // Init runs before every test, and the looper is idled so anything init posts is delivered
        // before the record is cleared below.
        MRGServiceCpp.init(app, "42", "jw");
        ShadowLooper.idleMainLooper();
        // banners is a static list shared by all tests, so clearing it and releasing the
        // advertising instance keeps one test's banners out of the next.
        MRGSAdvertising.banners.clear();
        MRGSAdvertising.release(app);
        // This is cleared last, after init's posted calls have run, so each test sees only the
        // native calls it causes.
        NativeCalls.clear();
    }

    /** The C++ side calls from its GL thread; what MRGServiceCpp posts runs when the main looper idles. */
    private static void gl(Runnable call) throws InterruptedException {
        // join waits at most 5 seconds; idling afterwards runs whatever the call posted to the
        // main looper.
        Thread thread = new Thread(call);
        thread.start();
        thread.join(5000);
        ShadowLooper.idleMainLooper();
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so an inherited field would not
        // be found.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static MRGSPurchaseItem product(String sku) {
        // The item has only its sku set and is returned so that a test can add price entries to
        // its dictionary.
        MRGSPurchaseItem item = new MRGSPurchaseItem();
        item.sku = sku;
        MRGSBilling.instance().addProduct(item);
        return item;
    }

    private static NativeAppwallBanner banner(boolean withIcon) {
        // With an icon, the image data wraps a 4x4 ARGB bitmap, otherwise a null bitmap; the
        // banner joins the static list that admanLoadData reports from.
        NativeAppwallBanner banner = new NativeAppwallBanner(new ImageData(withIcon ? Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888) : null));
        MRGSAdvertising.banners.add(banner);
        return banner;
    }

    /** Android starts the game from a click on notification {@code id}. */
    private void startFromNotification(int id) {
        Robolectric.buildActivity(JuggernautWars.class, new Intent(app, JuggernautWars.class).putExtra(MRGService.NOTIFICATION_ID, id)).setup();
    }

    @Test
    public void initHandsServerDataAndPromoBannersToTheEngine() {
        MRGSServerData.serverData.put("bonus", 5);
        MRGSServerData.promoBanners.put("promo", "spring");
        // Init runs again because the @Before call happened before these map entries existed.
        MRGServiceCpp.init(app, "42", "jw");
        ShadowLooper.idleMainLooper();
        // The maps reach the engine as JSON text; for example, bonus 5 becomes {"bonus":5}.
        assertEquals("{\"bonus\":5}", NativeCalls.last("onLoadServerDataDidFinished").arg(0));
        assertEquals("{\"promo\":\"spring\"}", NativeCalls.last("onLoadPromoBannersDidFinished").arg(0));
    }

    @Test
    public void purchasesFailUnpaidCompleteWhenPaidAndRestoreUntilClosed() throws Exception {
        product("gems");
        // gems is registered but not paid, so the fail carries the sku and "Purchase not paid"; an
        // unregistered sku gives a fail whose first argument is null.
        gl(() -> MRGServiceCpp.buyItem("gems"));
        assertEquals(Arrays.asList("gems", "Purchase not paid"), NativeCalls.last("onPurchaseFail").args);
        gl(() -> MRGServiceCpp.buyItem("unknown"));
        assertNull(NativeCalls.last("onPurchaseFail").arg(0));

        // Once gems is paid, onPurchaseComplete carries the sku, an order id and a JSON receipt
        // whose orderId equals that id.
        MRGSBilling.instance().markPaid("gems");
        gl(() -> MRGServiceCpp.buyItem("gems"));
        NativeCalls.Call paid = NativeCalls.last("onPurchaseComplete");
        assertEquals("gems", paid.arg(0));
        assertTrue(((String) paid.arg(2)).contains("\"orderId\":\"" + paid.arg(1) + "\""));
        // A purchase that has not been closed is sent again by restoreTransaction with the same
        // arguments.
        gl(MRGServiceCpp::restoreTransaction);
        assertEquals(paid.args, NativeCalls.last("onPurchaseComplete").args);
        MRGServiceCpp.closePayment("gems", (String) paid.arg(1));
        gl(MRGServiceCpp::restoreTransaction);
        // After closePayment, the second restore sends nothing, so the count is two: the buy plus
        // the first restore.
        assertEquals(2, NativeCalls.named("onPurchaseComplete").size());

        MRGServiceCpp.addSamsungProductPrice("gems", "Gems", 1.99);
        assertEquals(1.99, MRGSSamsungPrice.instance().getProductPrice("gems"), 0);
    }

    @Test
    public void productsCarryPriceValueAndCurrencyFromMicros() throws Exception {
        MRGSPurchaseItem gems = product("gems");
        // Price comes from micros: 1990000 / 1000000 = 1.99. A product with neither entry gets 0.0
        // and an empty currency code.
        gems.dictionary.put("price_amount_micros", "1990000");
        gems.dictionary.put("price_currency_code", "RUB");
        product("bare");
        // unknown was never registered, so only gems and bare come back, in the order they were
        // requested.
        gl(() -> MRGServiceCpp.getProductsInfo(new ArrayList<>(Arrays.asList("gems", "bare", "unknown"))));
        List<?> items = (List<?>) NativeCalls.last("onLoadProductsDidFinished").arg(0);
        assertEquals(2, items.size());
        assertEquals(1.99, field(items.get(0), "priceValue"));
        assertEquals("RUB", field(items.get(0), "currencyCode"));
        assertEquals(0.0, field(items.get(1), "priceValue"));
        assertEquals("", field(items.get(1), "currencyCode"));
    }

    @Test
    public void localPushesAreKeptDeliveredWhenDueAndRemoved() {
        MRGServiceCpp.initLocalPush();
        MRGSPushNotification due = new MRGSPushNotification(7, "Arena", "Come back", 0);
        // Trigger times are in seconds: push 8 is due an hour after the shadow clock's now, and
        // push 7 at 0, which has already passed.
        MRGSPushNotification later = new MRGSPushNotification(8, "Arena", "Fight", ShadowSystem.currentTimeMillis() / 1000 + 3600);
        MRGServiceCpp.addLocalPush(due);
        MRGServiceCpp.addLocalPush(later);
        assertEquals(Arrays.asList(due, later), MRGServiceCpp.getAllLocalPushes());
        // Idling delivers only push 7, with id, title, text and true, while push 8 stays
        // retrievable.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(7, "Arena", "Come back", true), NativeCalls.last("onReceivedNotification").args);
        assertSame(later, MRGServiceCpp.getLocalPush(8));

        MRGServiceCpp.removeLocalPush(8);
        assertNull(MRGServiceCpp.getLocalPush(8));
        // Two hours passes push 8's due time, which checks that removing the push also cancelled
        // its delivery.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(2));
        // After uninitLocalPush, a due push added later never reaches the engine, so the count
        // stays at the single delivery of push 7.
        MRGServiceCpp.uninitLocalPush();
        MRGServiceCpp.addLocalPush(new MRGSPushNotification(9, "Arena", "Fight", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, NativeCalls.named("onReceivedNotification").size());
    }

    @Test
    public void localPushWithoutTitleHasNoneAndGetsTheDefaultLargeIconAfterSdk23() {
        // The untitled push is expected to end up with a null title, and a push without its own
        // large icon gets ic_ldefaultnotification.
        MRGSPushNotification untitled = new MRGSPushNotification(10, "", "Come back", 0);
        MRGSPushNotification icon = new MRGSPushNotification(11, "Arena", "Fight", 0);
        icon.setLargeIcon("ic_arena");
        MRGServiceCpp.addLocalPush(untitled);
        MRGServiceCpp.addLocalPush(icon);
        assertNull(untitled.getTitle());
        assertEquals("ic_ldefaultnotification", untitled.getLargeIcon());
        assertEquals("ic_arena", icon.getLargeIcon());

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 around this single add and restored straight after; at 23 no
        // default large icon is set.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        MRGSPushNotification old = new MRGSPushNotification(12, "Arena", "Fight", 0);
        MRGServiceCpp.addLocalPush(old);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertEquals("", old.getLargeIcon());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clickOnADeliveredLocalPushReachesTheEngineWithItsData() {
        MRGServiceCpp.initLocalPush();
        Bundle data = new Bundle();
        data.putString("params", "{\"type\":\"chatMessage\",\"from\":\"Ann\"}");
        // The data must be set before the push is added and clicked. Its params type chatMessage
        // turns the reported id into 14, while the title, text and params string pass through
        // unchanged.
        MRGServiceCpp.PushDelegate.setData(5, data);
        MRGServiceCpp.addLocalPush(new MRGSPushNotification(5, "Ann", "Hi", 0));
        ShadowLooper.idleMainLooper();
        startFromNotification(5);
        assertEquals(Arrays.asList(14, "Ann", "Hi", true, "{\"type\":\"chatMessage\",\"from\":\"Ann\"}"),
                NativeCalls.last("onClickOnNotification").args);
    }

    @Test
    public void clickedIdComesFromTheParamsType() {
        // Worked case: data for id 21 with type contestCallMembers makes the click report 13, and
        // ids 22 and 23 give 11 and 23; id 30 has no data, so it keeps its own id and gets empty
        // params.
        String[] types = {"contestCallMembers", "SocialGift", "guildWar"};
        int[] ids = {13, 11, 23};
        for (int i = 0; i < types.length; i++) {
            Bundle data = new Bundle();
            data.putString("params", "{\"type\":\"" + types[i] + "\"}");
            MRGServiceCpp.PushDelegate.setData(21 + i, data);
            MRGServiceCpp.PushDelegate.instance().clickOnNotification(21 + i, "Arena", "Fight", false);
            assertEquals(ids[i], NativeCalls.last("onClickOnNotification").arg(0));
        }
        MRGServiceCpp.PushDelegate.instance().clickOnNotification(30, "Arena", "Fight", false);
        assertEquals(Arrays.asList(30, "Arena", "Fight", false, ""), NativeCalls.last("onClickOnNotification").args);
    }

    @Test
    public void serverPushClicksReachTheEngineButReceiptsDoNot() {
        MRGServiceCpp.initPush();
        // Receiving a server push records no onReceivedNotification; only the later start from
        // that notification reaches the engine, with false and empty params.
        MRGService.instance().receiveServerPush(31, "Guild", "War started");
        ShadowLooper.idleMainLooper();
        assertNull(NativeCalls.last("onReceivedNotification"));
        startFromNotification(31);
        assertEquals(Arrays.asList(31, "Guild", "War started", false, ""), NativeCalls.last("onClickOnNotification").args);
    }

    @Test
    public void adsSaveBannerIconsAndOpenShowcaseAndBanners() throws Exception {
        ActivityController<JuggernautWars> game = Robolectric.buildActivity(JuggernautWars.class).setup();
        NativeAppwallBanner first = banner(true);
        NativeAppwallBanner second = banner(false);
        gl(() -> MRGServiceCpp.admanSetTitle("Top games"));
        // Icon files are named by banner position: banner_0.png holds the first banner's icon, and
        // the iconless second banner leaves no banner_1.png.
        gl(() -> MRGServiceCpp.admanLoadData(1));
        assertEquals(Arrays.asList(1, true, Arrays.asList(first, second)), NativeCalls.last("onAdmanLoadComplete").args);
        assertTrue(new File(app.getFilesDir(), "banner_0.png").length() > 0);
        assertFalse(new File(app.getFilesDir(), "banner_1.png").exists());
        gl(() -> MRGServiceCpp.admanOpen(1));
        assertEquals(1, NativeCalls.last("onAdmanViewComplete").arg(0));

        MRGSAdvertising ad = MRGSAdvertising.getLastInstance();
        assertEquals("Top games", ad.getShowcaseTitle());
        // With two banners, index 2 clicks nothing and index 1 clicks the second banner; after
        // admanClose, index 0 leaves that last click unchanged.
        gl(() -> MRGServiceCpp.admanOpenAppBanner(2));
        assertNull(ad.getClickedBanner());
        gl(() -> MRGServiceCpp.admanOpenAppBanner(1));
        assertSame(second, ad.getClickedBanner());
        gl(() -> MRGServiceCpp.admanClose(1));
        gl(() -> MRGServiceCpp.admanOpenAppBanner(0));
        assertSame(second, ad.getClickedBanner());

        // After the activity cycles, opening the showcase again is expected to send no
        // view-complete; the record is cleared first so the earlier call cannot satisfy the check.
        game.pause().stop().start().resume();
        NativeCalls.clear();
        gl(() -> MRGServiceCpp.admanOpen(1));
        assertNull(NativeCalls.last("onAdmanViewComplete"));
    }

    @Test
    public void iconlessBannersAreNotSavedAndNoBannersIsNoAd() throws Exception {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        NativeAppwallBanner iconless = banner(false);
        gl(() -> MRGServiceCpp.admanLoadData(2));
        // When the only banner lacks an icon, the second argument is false and no file is saved;
        // with an empty list, the engine gets onAdmanNoAd with the request id instead.
        assertEquals(Arrays.asList(2, false, Arrays.asList(iconless)), NativeCalls.last("onAdmanLoadComplete").args);
        assertFalse(new File(app.getFilesDir(), "banner_0.png").exists());
        MRGSAdvertising.banners.clear();
        gl(() -> MRGServiceCpp.admanLoadData(2));
        assertEquals(2, NativeCalls.last("onAdmanNoAd").arg(0));
    }

    @Test
    public void analyticsReachMrgsWithOptionalArgumentsOnlyWhenGiven() {
        Map<String, String> params = Collections.singletonMap("hero", "Tank");
        // recorded() keeps entries from earlier tests, so only the 14 entries after this starting
        // size are compared.
        int from = MRGService.recorded().size();
        MRGServiceCpp.flurryEvent("battle");
        MRGServiceCpp.flurryEvent("battle", params);
        MRGServiceCpp.flurryEventStart("raid", params);
        MRGServiceCpp.flurryEventStop("raid", params);
        MRGServiceCpp.sendGAEvent("shop", "buy", "gems", 3);
        MRGServiceCpp.sendGAScreen("arena");
        MRGServiceCpp.sendGASocEvent("vk", "share", "wall");
        MRGServiceCpp.sendGATimings("load", 1500, "map", "first");
        MRGServiceCpp.sendAFEvent("level", "10");
        MRGServiceCpp.addMetric(1, 2, 3, 4);
        // The empty level here and the null cheat reason below are expected to give entries
        // without that argument.
        MRGServiceCpp.sendHandleException("npe", "");
        MRGServiceCpp.sendHandleException("npe", "high");
        MRGServiceCpp.markUserAsCheater(5, 3, null);
        MRGServiceCpp.markUserAsCheater(5, 3, "speed");
        // The int arguments of sendGAEvent and sendGATimings appear as Long values, while those of
        // addMetric stay Integer.
        assertEquals(Arrays.asList(Arrays.asList("flurryEvent", "battle"), Arrays.asList("flurryEvent", "battle", params),
                Arrays.asList("flurryEventStart", "raid", params), Arrays.asList("flurryEventStop", "raid", params),
                Arrays.asList("sendGAEvent", "shop", "buy", "gems", 3L), Arrays.asList("sendGAScreen", "arena"),
                Arrays.asList("sendGASocEvent", "vk", "share", "wall"), Arrays.asList("sendGATimings", "load", 1500L, "map", "first"),
                Arrays.asList("sendAFEvent", "level", "10"), Arrays.asList("addMetric", 1, 2, 3, 4),
                Arrays.asList("sendHandleException", "npe"), Arrays.asList("sendHandleException", "npe", "high"),
                Arrays.asList("markUserAsCheater", 5, 3), Arrays.asList("markUserAsCheater", 5, 3, "speed")),
                MRGService.recorded().subList(from, from + 14));
    }

    @Test
    public void supportDialogClosesOrFailsAndTicketsAreCheckedAfterTheDelay() throws Exception {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        MRGServiceCpp.initMyComSupport("");
        gl(MRGServiceCpp::openMyComSupport);
        assertEquals("My.com support is not initialized", NativeCalls.last("onMyComSupportError").arg(0));

        // Once a key is set, the dialog's first content child shows the category, a newline and
        // then the text; dismissing it and idling delivers onMyComSupportClose.
        MRGServiceCpp.initMyComSupport("secret");
        gl(() -> MRGServiceCpp.openMyComSupportWithCategoryAndText("Payments", "Lost gems"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        assertEquals("Payments\nLost gems", ((TextView) content.getChildAt(0)).getText().toString());
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertNotNull(NativeCalls.last("onMyComSupportClose"));

        MRGSMyComSupport.hasTickets = true;
        // The delay is in seconds: 1.5 s is 1500 ms, so nothing has arrived at 1400 ms, and the
        // further 100 ms brings a response carrying the hasTickets value.
        MRGServiceCpp.checkMyComSupportTickets(1.5);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(NativeCalls.last("onMyComSupportTicketResponse"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(true, NativeCalls.last("onMyComSupportTicketResponse").arg(0));
    }

    @Test
    public void usersAreRegisteredInSlotOneAndAuthorized() throws Exception {
        assertFalse(MRGServiceCpp.isAuthorized());
        // Users registered directly into slots 0 and 2 around the MRGServiceCpp call show that
        // this call writes slot 1, which is the slot getLastAuthorizedUserId reports.
        MRGSUsers.instance().registerNewUser("u0", 0);
        MRGServiceCpp.registerNewUser("u1");
        MRGSUsers.instance().registerNewUser("u2", 2);
        assertEquals("u1", MRGServiceCpp.getLastAuthorizedUserId());
        gl(() -> MRGServiceCpp.authUser("u1"));
        assertTrue(MRGServiceCpp.isAuthorized());
        MRGServiceCpp.removeCurrentUser();
        assertFalse(MRGServiceCpp.isAuthorized());
        assertNull(MRGServiceCpp.getLastAuthorizedUserId());
    }

    @Test
    public void deviceInfoAndAnOpenUdidKeptAcrossStarts() {
        String udid = MRGServiceCpp.getOpenUDID();
        // Clearing the cached static and running init again must give the same 40-character value,
        // so the UDID is kept somewhere other than that field.
        assertEquals(40, udid.length());
        MRGServiceCpp.udid = null;
        MRGServiceCpp.init(app, "42", "jw");
        assertEquals(udid, MRGServiceCpp.getOpenUDID());
        assertEquals(Locale.getDefault().getLanguage(), MRGServiceCpp.getLanguage());
        assertEquals(Locale.getDefault().getCountry(), MRGServiceCpp.getCountry());
        assertEquals(2, MRGServiceCpp.getReachability());
        assertEquals(MRGSDevice.instance().getAdvertisingId(), MRGServiceCpp.getAdvertisingIdentifier());
    }
}

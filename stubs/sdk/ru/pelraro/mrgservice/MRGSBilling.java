// Stand-in for the MRGS SDK's MRGSBilling (billing service): answers unpaid unless a test's own call marks a purchase paid.
package ru.pelraro.mrgservice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MRGSBilling {
    private static final MRGSBilling sInstance = new MRGSBilling();

    private final Map<String, MRGSPurchaseItem> mCatalogue = new LinkedHashMap<String, MRGSPurchaseItem>();
    private final Set<String> mPaid = new HashSet<String>();
    private final Map<String, MRGSPurchaseItem> mOpenPurchases = new LinkedHashMap<String, MRGSPurchaseItem>();
    private MRGSBillingDelegate mDelegate;

    public static MRGSBilling instance() {
        return sInstance;
    }

    public static String getBillingName() {
        return "google";
    }

    public void setDelegate(MRGSBillingDelegate delegate) {
        mDelegate = delegate;
    }

    /** The store's catalogue gets this product. */
    public void addProduct(MRGSPurchaseItem item) {
        mCatalogue.put(item.sku, item);
    }

    /** The buyer pays for the next purchase of this product. */
    public void markPaid(String sku) {
        mPaid.add(sku);
    }

    public void getProductsInfo(ArrayList<String> skuList) {
        ArrayList<MRGSPurchaseItem> items = new ArrayList<MRGSPurchaseItem>();
        for (String sku : skuList) {
            if (mCatalogue.containsKey(sku))
                items.add(mCatalogue.get(sku));
        }
        mDelegate.loadProductsDidFinished(this, items);
    }

    public void buyItem(String sku) {
        MRGSPurchaseItem product = mCatalogue.get(sku);
        if (product == null) {
            mDelegate.purchaseFail(this, null, "Unknown product " + sku);
            return;
        }
        if (!mPaid.remove(sku)) {
            mDelegate.purchaseFail(this, product, "Purchase not paid");
            return;
        }
        MRGSPurchaseItem purchase = new MRGSPurchaseItem();
        purchase.sku = sku;
        purchase.transactionId = UUID.randomUUID().toString();
        mOpenPurchases.put(purchase.transactionId, purchase);
        mDelegate.purchaseComplete(this, purchase, answer(purchase));
    }

    public void restoreTransaction() {
        for (MRGSPurchaseItem purchase : new ArrayList<MRGSPurchaseItem>(mOpenPurchases.values()))
            mDelegate.purchaseComplete(this, purchase, answer(purchase));
    }

    private static String answer(MRGSPurchaseItem purchase) {
        return "{\"productId\":\"" + purchase.sku + "\",\"orderId\":\"" + purchase.transactionId + "\"}";
    }

    public void closePayment(MRGSPurchaseItem item) {
        mOpenPurchases.remove(item.transactionId);
    }
}
